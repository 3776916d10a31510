/*
 * Builds a DuoList page from a response: first the paging fields, then each object in the array
 * through the item parser and the optional callback.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.base.util.callback.Callback;

/**
 * Parses a page of a bb.php list: the array under the given key, and the page fields "curpage"
 * and "hsamore" (1 = more pages) of the response.
 */
public class ListParser<T> implements Parser<T> {

    @Override
    public DuoList<T> parseList(JSONObject json, String key, ItemParser<T> itemParser, Object param,
                                Callback<T> callback) {
        DuoList<T> list = new DuoList<>();
        list.setCurPage(json.optInt("curpage", 0));
        list.setHasMore(json.optInt("hsamore", 0) == 1);
        JSONArray array = json.optJSONArray(key);
        // A missing or non-array key still gives an empty list carrying the page fields, so
        // callers can append it as usual.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemJson = array.optJSONObject(i);
            // Non-object entries are skipped, and a null from the item parser or the callback
            // drops that item, so the list can be shorter than the array.
            if (itemJson == null) {
                continue;
            }
            T item = itemParser.parse(itemJson);
            if (item != null && callback != null) {
                item = callback.process(item, param);
            }
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
