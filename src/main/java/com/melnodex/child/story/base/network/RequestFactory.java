/*
 * Creates DuoHttpRequest objects typed by the raw JSON they expect, an object or an array, and by
 * the result type they yield. Each is built with the value from that result type's create method.
 * Detail and common requests are built the same way.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.child.story.data.result.DetailData;
import com.melnodex.child.story.data.result.HomeData;
import com.melnodex.child.story.data.result.ListData;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestFactory {

    public static DuoHttpRequest<JSONObject, HomeData> createHomeRequest () {
        return new DuoHttpRequest<JSONObject, HomeData>(HomeData.create());
    }

    public static DuoHttpRequest<JSONObject, DetailData> createDetailRequest () {
        return new DuoHttpRequest<JSONObject, DetailData>(DetailData.create());
    }

    public static DuoHttpRequest<JSONObject, DetailData> createCommonRequest () {
        return new DuoHttpRequest<JSONObject, DetailData>(DetailData.create());
    }

    public static DuoHttpRequest<JSONArray, ListData> createListRequest () {
        return new DuoHttpRequest<JSONArray, ListData>(ListData.create());
    }

}
