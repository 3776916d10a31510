/*
 * Maps each media source to its lower-case key; to read a source from text, compare the text with
 * each value's toString, as the list parser does.
 */
package com.melnodex.child.story.data;

/**
 * Where an item's media comes from. toString gives the key used in links and in the server's
 * "restype" field.
 */
public enum SourceType {
    Melnodex("melnodex"),
    Iqiyi("iqiyi"),
    Youku("youku");

    private final String key;

    SourceType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
