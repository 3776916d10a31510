package com.melnodex.base.utils;

/**
 * Sort keys for media titles, taken from the first character.
 */
public class CharUtils {

    /**
     * A Latin letter gives its upper-case form ("a" and "A" both give "A"); any other character
     * gives "#".
     */
    public static String getSortKey(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        return "#";
    }
}
