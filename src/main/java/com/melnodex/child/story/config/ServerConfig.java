/*
 * Holds server host, CDN, timeout, retry and storage-domain settings parsed from the "server"
 * section of the remote config. The three static default IPs are separate from the instance defIp
 * fields and are the hosts DuoConfig falls back to.
 */
package com.melnodex.child.story.config;

import org.json.JSONObject;

import core.android.common.util.JsonUtil;

public class ServerConfig {

    /**
     * Static and mutable, and never written by parseJson, which fills only the instance defIp
     * fields.
     */
    public static String DEF_IP_1 = "203.0.113.1";
    public static String DEF_IP_2 = "203.0.113.2";
    public static String DEF_IP_3 = "203.0.113.3";

    private String cdn1Host = "";
    private String cdn2Host = "";
    private int timeoutMs = 8000;
    private int retryCount = 3;
    private String cdn1Check = "";
    private String cdn2Check = "";

    private String duoHost = "";
    /**
     * Null until the first parseJson, unlike every other field here.
     */
    private String duoCheck ;

    /**
     * Starts at 0, but parseJson falls back to 1 when "checktype" is absent, so parsing a section
     * without it changes the value.
     */
    private int checkType = 0;

    private String defIp1 = "";
    private String defIp2 = "";
    private String defIp3 = "";
    private String bcsDomain = "bj.bcebos.com";
    private String bcsCdn = "cdn.media.example";
    private int deal302 = 1;

    public void parseJson(JSONObject json){
        if(json == null){
            return;
        }
        // The first four keys fall back to the current values, so a missing key keeps an earlier
        // setting. Every later key falls back to a fixed default, so a missing key resets it.
        cdn1Host = JsonUtil.getString(json, "cdn1", cdn1Host);
        cdn2Host = JsonUtil.getString(json, "cdn2", cdn2Host);
        timeoutMs = JsonUtil.getInt(json, "timeout", timeoutMs);
        retryCount = JsonUtil.getInt(json, "retry", retryCount);
        cdn1Check = JsonUtil.getString(json, "cdn1check", "");
        cdn2Check = JsonUtil.getString(json, "cdn2check", "");
        duoHost = JsonUtil.getString(json, "duohost", "");
        duoCheck = JsonUtil.getString(json, "duocheck", "");

        checkType = JsonUtil.getInt(json, "checktype", 1);

        defIp1 = JsonUtil.getString(json, "defip1", "");
        defIp2 = JsonUtil.getString(json, "defip2", "");
        defIp3 = JsonUtil.getString(json, "defip3", "");

        bcsDomain = JsonUtil.getString(json, "bcs_domain", "bj.bcebos.com");
        bcsCdn = JsonUtil.getString(json, "bcs_cdn", "cdn.media.example");

        deal302 = JsonUtil.getInt(json, "deal302", 1);
    }

    public String getBcsCdn() {
        return bcsCdn;
    }

    public String getBcsDomain() {
        return bcsDomain;
    }

    public String getCdn1Host() {
        return cdn1Host;
    }

    public String getCdn1Check() {
        return cdn1Check;
    }

    public String getCdn2Host() {
        return cdn2Host;
    }

    public String getCdn2Check() {
        return cdn2Check;
    }

    public int getCheckType() {
        return checkType;
    }

    public int getDeal302() {
        return deal302;
    }

    public String getDefIp1() {
        return defIp1;
    }

    public String getDefIp2() {
        return defIp2;
    }

    public String getDefIp3() {
        return defIp3;
    }

    public String getDuoCheck() {
        return duoCheck;
    }

    public String getDuoHost() {
        return duoHost;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }
}
