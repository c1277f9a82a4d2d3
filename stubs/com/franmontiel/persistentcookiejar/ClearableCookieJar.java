// Stand-in for PersistentCookieJar's ClearableCookieJar (com.franmontiel.persistentcookiejar): a CookieJar that can be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    /** Drops the session cookies, keeping the persisted ones. */
    void clearSession();

    /** Drops every cookie, persisted ones too. */
    void clear();
}
