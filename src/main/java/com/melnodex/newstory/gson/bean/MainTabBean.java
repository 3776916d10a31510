/*
 * Holds a list of tab entries together with a list of hotkey strings, as parsed from JSON. Each
 * TabInfo can be turned into a CommonBean for code that works with that type.
 */
package com.melnodex.newstory.gson.bean;

import com.melnodex.child.story.data.CommonBean;

import java.util.List;

public class MainTabBean {
    private List<String> hotkey;
    private List<TabInfo> list;

    public MainTabBean(List<String> hotkey, List<TabInfo> list) {
        this.hotkey = hotkey;
        this.list = list;
    }

    public List<String> getHotkey() {
        return hotkey;
    }

    public List<TabInfo> getList() {
        return list;
    }

    public void setHotkey(List<String> hotkey) {
        this.hotkey = hotkey;
    }

    public void setList(List<TabInfo> list) {
        this.list = list;
    }

    /**
     * One tab entry made of an id, a method code and a name.
     */
    public static class TabInfo {
        private int id;
        private int method;
        private String name;

        public TabInfo(int id, int method, String name) {
            this.id = id;
            this.method = method;
            this.name = name;
        }

        /**
         * Copies only id, method and name into mRid, mRequestType and mName. Every other
         * CommonBean field keeps the default its constructor gives it. Throws NullPointerException
         * on a null argument.
         */
        public static CommonBean toCommonBean(TabInfo tabInfo) {
            CommonBean commonBean = new CommonBean();
            commonBean.mRid = tabInfo.getId();
            commonBean.mRequestType = tabInfo.getMethod();
            commonBean.mName = tabInfo.getName();
            return commonBean;
        }

        public int getId() {
            return id;
        }

        public int getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
