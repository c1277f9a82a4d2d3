// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (com.franmontiel.persistentcookiejar.persistence): cookies in SharedPreferences.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SharedPrefsCookiePersistor implements CookiePersistor {

    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Cookie cookie = decode((String) entry.getValue());
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                editor.remove(entry.getKey());
            } else {
                cookies.add(cookie);
            }
        }
        editor.apply();
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(key(cookie), encode(cookie));
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    @Override
    public void clear() {
        preferences.edit().clear().apply();
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    /** Tab-separated fields, the value last. */
    private static String encode(Cookie cookie) {
        return cookie.expiresAt() + "\t" + cookie.domain() + "\t" + cookie.path() + "\t" + cookie.hostOnly()
                + "\t" + cookie.secure() + "\t" + cookie.httpOnly() + "\t" + cookie.name() + "\t" + cookie.value();
    }

    private static Cookie decode(String text) {
        String[] fields = text.split("\t", 8);
        Cookie.Builder builder = new Cookie.Builder()
                .expiresAt(Long.parseLong(fields[0]))
                .path(fields[2])
                .name(fields[6])
                .value(fields[7]);
        if (Boolean.parseBoolean(fields[3])) {
            builder.hostOnlyDomain(fields[1]);
        } else {
            builder.domain(fields[1]);
        }
        if (Boolean.parseBoolean(fields[4])) {
            builder.secure();
        }
        if (Boolean.parseBoolean(fields[5])) {
            builder.httpOnly();
        }
        return builder.build();
    }
}
