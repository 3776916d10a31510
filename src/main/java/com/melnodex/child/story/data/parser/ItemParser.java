/*
 * The per-item step plugged into a list parser, which calls it for each object in the array.
 */
package com.melnodex.child.story.data.parser;

import org.json.JSONObject;

/**
 * Turns one item object of a server list into a T.
 */
public interface ItemParser<T> {
    T parse(JSONObject json);
}
