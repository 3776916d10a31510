/*
 * Turns a detail response body into a JSONObject for the request layer; create makes a new parser
 * on each call.
 */
package com.melnodex.child.story.data.result;

import com.melnodex.child.story.base.network.DuoHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of detail requests: the body is a JSON object.
 */
public class DetailData implements DuoHttpRequest.BodyParser<JSONObject> {

    public static DetailData create() {
        return new DetailData();
    }

    @Override
    public JSONObject parse(String body) throws JSONException {
        // Throws JSONException when the body is not a JSON object, for example text starting with
        // '['.
        return new JSONObject(body);
    }
}
