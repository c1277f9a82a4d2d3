/*
 * Checks that versions compare part by part as integers, so 2.10 is newer than 2.9, and that an
 * unreadable available version compares as equal, which means no update.
 */
package com.belderix.collages.managers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionComparatorTest {

    private final VersionComparator comparator = new VersionComparator();

    @Test
    public void comparesDotWiseAsNumbers() {
        // The update check offers an update when compare(current, available) < 0.
        assertEquals(-1, comparator.compare("2.0", "2.1"));
        assertEquals(-1, comparator.compare("2.9", "2.10"));
        // The second parts, 1 against 0, decide before the third part is reached.
        assertEquals(1, comparator.compare("2.1", "2.0.5"));
        assertEquals(0, comparator.compare("2.0", "2.0"));
        assertEquals(0, comparator.compare("2.0", "v2.0-beta"));
    }

    @Test
    public void unreadableVersionIsNoUpdate() {
        assertEquals(0, comparator.compare("2.0", ""));
        assertEquals(0, comparator.compare("2.0", "beta"));
    }
}
