/*
 * Orders version strings numerically by their dot-separated integer parts. compare follows the
 * usual Comparator sign convention: a negative result means lhs is the older version. Any string
 * that cannot be turned into at least one number makes the comparison 0.
 */
package com.belderix.collages.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class VersionComparator implements Comparator<String> {
    /**
     * Compare versions in form of the string int[]
     *
     * @param version2
     * @param version1
     * @return 1 - if version1 > version2 -1 - if version1 < version2 0 - if
     * equals
     */
    private int compareVersions(String version2, String version1) {
        int result = 0;
        if (TextUtils.isEmpty(version2) || TextUtils.isEmpty(version1)) {
            // error case
            return result;
        }
        int[] digits2 = versionToDigits(version2);
        int[] digits1 = versionToDigits(version1);
        if (digits2 == null || digits1 == null) {
            // error case
            return result;
        }

        int length2 = digits2.length;
        int length1 = digits1.length;
        int min = Math.min(length2, length1);
        if (min <= 0) {
            // error case
            return result;
        }
        // Compares part by part. For example, "1.2" vs "1.10" gives [1,2] vs [1,10]; at index 1,
        // 10 > 2, so the result is 1.
        for (int i = 0; i < min; i++) {
            if (digits1[i] < digits2[i]) {
                result = -1;
                break;
            }
            if (digits1[i] > digits2[i]) {
                result = 1;
                break;
            }
        }
        // When one version is a prefix of the other, the longer one is newer. For example, "1.2"
        // vs "1.2.1" gives 1.
        if (result == 0) {
            if (length1 < length2) {
                result = -1;
            } else if (length1 > length2) {
                result = 1;
            }
        }

        return result;
    }

    private int[] getValuesFromList(List<Integer> list) {
        int[] result = null;
        // Null input gives null, and null elements become 0. versionToDigits only passes non-empty
        // lists of non-null values.
        if (list == null) {
            // error
        } else if (list.size() == 0) {
            result = new int[0];
        } else {
            result = new int[list.size()];
            for (int i = 0; i < result.length; i++) {
                Integer value = list.get(i);
                if (value == null) {
                    // error
                    result[i] = 0;
                } else {
                    result[i] = value;
                }
            }
        }

        return result;
    }

    private Integer parseIntQuiet(String value) {
        Integer result = null;
        try {
            // Values outside int range, such as "99999999999", throw. The token is then returned
            // as null and dropped by the caller.
            result = Integer.parseInt(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    private int[] versionToDigits(String version) {
        int[] result = null;
        if (TextUtils.isEmpty(version)) {
            return result;
        }
        // Strips everything except digits and dots, so "v1.2" becomes "1.2".
        version = version.replaceAll("[^\\d\\.]", "");
        String[] split = version.split("\\.");
        if (split == null || split.length == 0) {
            return result;
        }
        List<Integer> intList = new ArrayList<Integer>();
        for (String token : split) {
            // Doubled or leading dots produce empty tokens, which are skipped. For example, "1..2"
            // becomes [1,2].
            if (TextUtils.isEmpty(token)) {
                continue;
            }
            Integer value = parseIntQuiet(token);
            if (value == null) {
                // error case
                continue;
            }
            intList.add(value);
        }
        if (intList.size() <= 0) {
            return result;
        }
        result = getValuesFromList(intList);
        return result;
    }

    @Override
    public int compare(String lhs, String rhs) {
        int result = compareVersions(lhs, rhs);
        // compareVersions returns 1 when its second argument is larger. Negating it makes
        // compare("1.2", "1.3") return -1, the standard ordering.
        return -result;
    }

}
