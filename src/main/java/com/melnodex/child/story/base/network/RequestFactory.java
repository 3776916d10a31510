package com.melnodex.child.story.base.network;

import com.melnodex.child.story.data.result.DetailData;
import com.melnodex.child.story.data.result.HomeData;
import com.melnodex.child.story.data.result.ListData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home and detail responses are parsed as JSONObject and list responses as JSONArray; each request
 * wraps the object from its data class's create().
 */
public class RequestFactory {

    public static DuoHttpRequest<JSONObject, HomeData> createHomeRequest () {
        DuoHttpRequest<JSONObject, HomeData> request = new DuoHttpRequest<JSONObject, HomeData>(HomeData.create());
        return request;
    }

    public static DuoHttpRequest<JSONObject, DetailData> createDetailRequest () {
        DuoHttpRequest<JSONObject, DetailData> request = new DuoHttpRequest<JSONObject, DetailData>(DetailData.create());
        return request;
    }

    public static DuoHttpRequest<JSONObject, DetailData> createCommonRequest () {
        DuoHttpRequest<JSONObject, DetailData> request = new DuoHttpRequest<JSONObject, DetailData>(DetailData.create());
        return request;
    }

    public static DuoHttpRequest<JSONArray, ListData> createListRequest () {
        DuoHttpRequest<JSONArray, ListData> request = new DuoHttpRequest<JSONArray, ListData>(ListData.create());
        return request;
    }

}
