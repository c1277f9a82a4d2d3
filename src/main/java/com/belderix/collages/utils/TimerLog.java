/*
 * Logs at error level the milliseconds since the previous call with the same key, then records the
 * current time for that key. The first call for a key has no earlier time, so it prints
 * milliseconds since the epoch.
 */
package com.belderix.collages.utils;

import android.util.Log;

import java.util.HashMap;

public class TimerLog {

    private static HashMap<String, Long> map = new HashMap<>();

    public final static void e(final String tag, final String key, final String str) {
        Long lastTime = map.get(key);
        long time = 0;
        if (lastTime != null) {
            time = lastTime.longValue();
        }
        long current = System.currentTimeMillis();
        Log.e(tag,
                key + "  " + (str == null ? "null" : str) + "  time=" + (current - time));
        map.put(key, current);
    }

}
