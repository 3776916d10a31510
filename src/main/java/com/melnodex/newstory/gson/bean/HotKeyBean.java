/*
 * Holds the hot search keywords that a response carries, read through getList.
 */
package com.melnodex.newstory.gson.bean;

import java.util.List;

/**
 * The search page's hot keywords.
 */
public class HotKeyBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
