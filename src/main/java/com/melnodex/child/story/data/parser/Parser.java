package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONObject;

import core.base.util.callback.Callback;

/**
 * Reads a list out of a server response.
 */
public interface Parser<T> {
    /**
     * Parses the array under key with itemParser. Each item is then passed, with param, through
     * callback (when not null), and the item it returns is kept; a null result drops the item.
     */
    DuoList<T> parseList(JSONObject json, String key, ItemParser<T> itemParser, Object param,
                         Callback<T> callback);
}
