/*
 * Holds share feature switches parsed from the "share" section of the remote config; each is true
 * only when its key holds exactly 1.
 */
package com.melnodex.child.story.config;

import org.json.JSONObject;

import core.android.common.util.JsonUtil;

public class ShareConfig {

    private boolean customShare = false;

    private boolean wxappCustom = false;
    private boolean wxappEnabled = false;
    private boolean recCartoon = false;

    public void parseJson(JSONObject json){
        if(json == null){
            return;
        }
        // A missing key counts as 0, so each parse resets an absent switch to false.
        customShare = (JsonUtil.getInt(json, "customsdd", 0) ==1);
        wxappCustom = (JsonUtil.getInt(json, "wxapp_custom", 0) ==1);
        wxappEnabled = (JsonUtil.getInt(json, "wxapp_enable", 0) ==1);
        recCartoon = (JsonUtil.getInt(json, "reccartoon", 0)==1);
    }

    public boolean isWxappCustom() {
        return wxappCustom;
    }

    public boolean isRecCartoon() {
        return recCartoon;
    }

    public boolean isWxappEnabled() {
        return wxappEnabled;
    }

    public boolean isCustomShare() {
        return customShare;
    }

    /** The share text comes from the server ("customsdd"). */
    public boolean isEnabled() {
        // Returns the same flag as isCustomShare, so the two can never differ.
        return customShare;
    }
}
