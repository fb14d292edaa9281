/*
 * Caches one SessionManagerPref and replaces it only when a different application context is
 * passed.
 */
package com.cyronor.communityapp.util;

import android.content.Context;

/**
 * Hands out the one SessionManagerPref of the application.
 */
public class Session {
    private static SessionManagerPref instance;

    public static synchronized SessionManagerPref GetInstance(Context context) {
        Context app = context.getApplicationContext();
        // Reading SessionManagerPref's package-private context field works only because both
        // classes share a package.
        if (instance == null || instance.context != app) {
            instance = new SessionManagerPref(app);
        }
        return instance;
    }
}
