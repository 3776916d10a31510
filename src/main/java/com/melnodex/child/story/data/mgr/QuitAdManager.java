/*
 * A singleton that only stores the latest quit ad section; each apply replaces the previous one,
 * and nothing here reads it back.
 */
package com.melnodex.child.story.data.mgr;

import org.json.JSONObject;

/**
 * Keeps the quit ad config (the config's "ad" → "quitad" section).
 */
public class QuitAdManager {

    private static final QuitAdManager INSTANCE = new QuitAdManager();

    private JSONObject config;

    private QuitAdManager() {
    }

    public static QuitAdManager getInstance() {
        return INSTANCE;
    }

    /** dbTh is set when the section comes from the cached config copy; it is kept either way. */
    public void apply(JSONObject quitad, boolean dbTh) {
        config = quitad;
    }
}
