/*
 * Turns a list response body into a JSONArray for the request layer; create makes a new parser on
 * each call.
 */
package com.melnodex.child.story.data.result;

import com.melnodex.child.story.base.network.DuoHttpRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Data of list requests: the body is a JSON array.
 */
public class ListData implements DuoHttpRequest.BodyParser<JSONArray> {

    public static ListData create() {
        return new ListData();
    }

    @Override
    public JSONArray parse(String body) throws JSONException {
        // Throws JSONException when the body is not a JSON array, for example text starting with
        // '{'.
        return new JSONArray(body);
    }
}
