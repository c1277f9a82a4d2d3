/*
 * Static helpers for the resources folder, with no state kept between calls. JSON is read by
 * loading a whole file as UTF-8 text and handing that text to Gson. Single-file copies, directory
 * trees and HTTP downloads all end in one private stream copy. That copy creates missing parent
 * folders and closes both streams.
 */
package com.belderix.collages.managers.preinstall;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File helpers for the resources folder: JSON reading, listing, copying, deleting and downloading.
 */
public class IoUtils {

    private static final int BUFFER_SIZE = 8 * 1024;

    public static <T> T getGson(String path, Class<T> cls) throws IOException {
        return new Gson().fromJson(getStringFromFile(path), cls);
    }

    public static String getStringFromFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            // The buffer is sized from the file's length. The loop fills it because a single read
            // may return fewer bytes than asked.
            byte[] buffer = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < buffer.length) {
                int count = in.read(buffer, read, buffer.length - read);
                // A negative count means end of stream. If the file shrank after its length was
                // taken, only the bytes actually read are decoded.
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(buffer, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Absolute paths of the files in a folder; an empty array if it is missing.
     */
    public static String[] listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return new String[0];
        }
        String[] result = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = files[i].getAbsolutePath();
        }
        return result;
    }

    /**
     * Sorts in place by the number in each file name ("2.svg" before "10.svg"); names without a
     * number go last, by name.
     */
    public static void sortFilesByNumber(String[] files) {
        // Example: "a2b5.png" strips to "25" and "10.svg" to "10", so 10.svg sorts first.
        Arrays.sort(files, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                long na = getNumber(a);
                long nb = getNumber(b);
                if (na != nb) {
                    return na < nb ? -1 : 1;
                }
                // Equal numbers compare as full path strings, and that includes two names with no
                // digits, so the order stays total.
                return a.compareTo(b);
            }
        });
    }

    private static long getNumber(String path) {
        // Digits are taken from the file name only, so digits in parent folder names never count.
        String digits = new File(path).getName().replaceAll("\\D", "");
        // Nineteen or more digits might not fit in a long, so such names go last, like names with
        // no digits.
        if (digits.isEmpty() || digits.length() > 18) {
            return Long.MAX_VALUE;
        }
        return Long.parseLong(digits);
    }

    public static void copy(String src, String dst) throws IOException {
        copy(new FileInputStream(src), new File(dst));
    }

    public static void copyDirectory(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            String[] children = src.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(src, child), new File(dst, child));
                }
            }
        } else {
            copy(new FileInputStream(src), dst);
        }
    }

    public static void removeDir(File dir) {
        // listFiles is null for a plain file, so the recursion stops there. Children are removed
        // before their folder because a non-empty folder cannot be deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                removeDir(child);
            }
        }
        dir.delete();
    }

    public static void downloadFile(String url, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 throws before the copy starts, so no target file is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            copy(connection.getInputStream(), new File(path));
        } finally {
            // The connection is released whether the copy finished or threw.
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed here, so callers hand over the input stream and must not
            // reuse it.
            in.close();
            out.close();
        }
    }
}
