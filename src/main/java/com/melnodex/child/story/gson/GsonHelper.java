/*
 * Shares one Gson, built when the class loads; a Gson instance may be used from several threads.
 */
package com.melnodex.child.story.gson;

import com.google.gson.Gson;

/**
 * The one Gson the app parses server JSON with.
 */
public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
