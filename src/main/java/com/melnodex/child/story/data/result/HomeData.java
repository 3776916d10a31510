/*
 * Turns a home response body into a JSONObject for the request layer; create makes a new parser on
 * each call.
 */
package com.melnodex.child.story.data.result;

import com.melnodex.child.story.base.network.DuoHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of home requests: the body is a JSON object.
 */
public class HomeData implements DuoHttpRequest.BodyParser<JSONObject> {

    public static HomeData create() {
        return new HomeData();
    }

    @Override
    public JSONObject parse(String body) throws JSONException {
        // Throws JSONException when the body is not a JSON object, for example text starting with
        // '['.
        return new JSONObject(body);
    }
}
