/*
 * Holds the welcome text read from the config; parse builds it, and isValid tells callers whether
 * there is text to show.
 */
package com.melnodex.child.story.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The welcome text sent in the config's skin section ("weltitle").
 */
public class WelcomeTitle {
    public String title;

    /**
     * Throws when "title" is missing.
     */
    public static WelcomeTitle parse(JSONObject json) throws JSONException {
        WelcomeTitle welcomeTitle = new WelcomeTitle();
        welcomeTitle.title = json.getString("title");
        return welcomeTitle;
    }

    public boolean isValid() {
        // A present but empty "title" passes parse and fails only here.
        return !TextUtils.isEmpty(title);
    }
}
