/*
 * Static wrappers around Log.e that write every message at error level. The tag comes from a
 * caller object's simple class name, from an explicit tag, or is the fixed "untag". The Throwable
 * overloads also print the stack trace to standard error before logging it with the exception
 * attached.
 */
package com.belderix.collages.utils;

import android.util.Log;

public class ELog {
    public final static void e(final Object obj, final String str) {
        String name;
        if (obj == null) {
            name = "null";
        } else {
            final Class<?> aClass = obj.getClass();
            name = aClass.getSimpleName();
        }
        Log.e(name,
                str);
    }

    public final static void e(final String tag, final String str) {
        Log.e(tag,
                str);
    }

    public final static void e(final String str) {

        Log.e("untag",
                str);
    }

    public static void e(final String msg, final Throwable e) {
        e.printStackTrace();
        Log.e("untag",
                (msg == null ? "null" : msg) + " " + e.toString(), e);
    }

    public static void e(final Throwable e) {
        e.printStackTrace();
        Log.e("untag",
                e.toString(), e);
    }
}
