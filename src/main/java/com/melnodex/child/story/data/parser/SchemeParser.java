/*
 * Splits an app link into its event name and its decoded data, then hands both to the listener;
 * other links are left for the caller.
 */
package com.melnodex.child.story.data.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Catches the links a web page uses to call the app: "melnodex://EVENT?data=JSON" with the JSON
 * URL-encoded, e.g. "melnodex://w2c_share?data=%7B%22title%22%3A%22...%22%7D".
 */
public class SchemeParser {
    private static final String SCHEME = "melnodex://";

    public interface ActionListener {
        void onAction(String event, String json);
    }

    /**
     * Returns false for any other link. For an app link the listener gets the event and the
     * decoded JSON ("" without data), and true is returned.
     */
    public static boolean parse(String url, ActionListener listener) {
        // The prefix match is case-sensitive, so null and web links return false.
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        String event = url.substring(SCHEME.length());
        String json = "";
        // Without '?', the whole rest is the event and json stays "".
        int queryStart = event.indexOf('?');
        if (queryStart >= 0) {
            String query = event.substring(queryStart + 1);
            event = event.substring(0, queryStart);
            // When data appears more than once, the last one wins, and other pairs are ignored;
            // for example, "w2c_share?x=1&data=%7B%7D" gives event "w2c_share" and json "{}".
            for (String pair : query.split("&")) {
                if (pair.startsWith("data=")) {
                    try {
                        json = URLDecoder.decode(pair.substring("data=".length()), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported
                    }
                }
            }
        }
        listener.onAction(event, json);
        return true;
    }
}
