/*
 * Holds the welcome title parsed from the "skin" section, plus a custom title that is set only
 * through the setter.
 */
package com.melnodex.child.story.config;

import org.json.JSONObject;

import com.melnodex.child.story.data.WelcomeTitle;

import core.android.common.util.JsonUtil;

public class SkinConfig {

    private WelcomeTitle welcomeTitle = null;
    /**
     * Never set by parseJson; it stays null until setCustomTitle is called.
     */
    private WelcomeTitle customTitle = null;

    public void parseJson(JSONObject json){
        if(json == null){
            return;
        }
        // Only a present "weltitle" object replaces the title; if WelcomeTitle.parse throws, the
        // previous title is kept.
        JSONObject titleObject = JsonUtil.getJsonObject(json, "weltitle");
        if(titleObject != null){
            try{
                welcomeTitle = WelcomeTitle.parse(titleObject);
            } catch (Exception e){
            }
        }
    }

    /** 未解析或无效时返回null，否则返回解析后的标题 */
    public WelcomeTitle getWelcomeTitle(){
        if(welcomeTitle != null && welcomeTitle.isValid()){
            return welcomeTitle;
        }

        return null;
    }

    public WelcomeTitle getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(WelcomeTitle customTitle) {
        this.customTitle = customTitle;
    }
}
