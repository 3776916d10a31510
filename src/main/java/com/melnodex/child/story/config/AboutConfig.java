package com.melnodex.child.story.config;

import core.android.common.util.JsonUtil;

import org.json.JSONObject;

public class AboutConfig {

    private final String defaultQqGroup = "10000001";
    private final String defaultQq = "10000002";
    private final String defaultFeedbackEmail = "feedback@mail.example";
    private final String defaultCopyright = "bd@mail.example";
    private String qqGroup =  defaultQqGroup;
    private String qq =  defaultQq;
    private String feedbackEmail = defaultFeedbackEmail;
    private String copyright = defaultCopyright;

    public AboutConfig(){

    }

    /**
     * A null section leaves every value as it is. Otherwise each of the four fields is reassigned
     * from its key, with its default passed as the fallback, so a parse does not keep values set
     * earlier through the setters.
     */
    public void parseJson(JSONObject json){
        if(json == null){
            return;
        }
        qqGroup = JsonUtil.getString(json, "qqg", defaultQqGroup);
        qq = JsonUtil.getString(json, "qq", defaultQq);
        feedbackEmail = JsonUtil.getString(json, "feedback", defaultFeedbackEmail);
        copyright = JsonUtil.getString(json, "copyright", defaultCopyright);
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public String getQq() {
        return qq;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }
}
