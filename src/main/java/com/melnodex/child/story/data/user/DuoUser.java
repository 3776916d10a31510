/*
 * Models the signed-in account and its vip state, built either from a sign-in result or from JSON.
 * Saved text and server user blocks go through the same path: parseFmJson sets openId, unionId,
 * platform and gender, then updateInfo fills the fields that later server answers also refresh.
 * toString writes the same keys back, so parse(user.toString()) restores everything except online
 * and tempVip.
 */
package com.melnodex.child.story.data.user;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account. toString gives the saved form: a JSON object with the server's user keys
 * (uid, name, icon, openId, unionId, platform, umid, vip, viptime, autopay) plus gender, so the
 * saved copy and a server user block are read the same way. online and tempVip are not saved.
 */
public class DuoUser {

    /**
     * 0 until a constructor or a server block sets it.
     */
    private long uid;
    private String openId = "";
    private String unionId = "";
    private String name = "";
    /**
     * Also used when a saved or server platform name is not recognised.
     */
    private ThirdPlatform platform = ThirdPlatform.UNKNWON;
    private Gender gender = Gender.MALE;
    private String icon = "";
    private String umId = "";
    // 0: 非vip，>0：vip
    private int vip;
    // yyyy-MM-dd, "" when none
    private String vipTime = "";
    private int autoPay;
    /**
     * Kept in memory only and counted only by isVip; every parsed user starts with 0.
     */
    private int tempVip;
    /**
     * Not saved, so a user restored by parse is offline until setOnline is called.
     */
    private boolean online;

    /**
     * Used only by parseFmJson, which relies on these field defaults as fallbacks.
     */
    private DuoUser() {
    }

    /**
     * The platform is taken from the Umeng sign-in platform (ThirdPlatform.fromShareMedia).
     */
    public DuoUser(long uid, String openId, String unionId, String name, SHARE_MEDIA shareMedia,
            Gender gender, String iconUrl, boolean online, boolean vip) {
        this.uid = uid;
        this.openId = openId;
        this.unionId = unionId;
        this.name = name;
        // Any platform other than QQ and WEIXIN, including null, gives UNKNWON.
        this.platform = ThirdPlatform.fromShareMedia(shareMedia);
        this.gender = gender;
        this.icon = iconUrl;
        this.online = online;
        // The boolean becomes level 1 or 0.
        this.vip = vip ? 1 : 0;
    }

    /**
     * The inverse of toString; null for empty or unreadable text.
     */
    public static DuoUser parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return parseFmJson(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A user block from the server (the "user" object of a reg/login answer).
     */
    public static DuoUser parseFmJson(JSONObject json) {
        return parseFmJson(json, false);
    }

    /**
     * With isAnswer set, json is a whole server answer that carries the user keys beside its own
     * retCode (getinfo), and a user is made only when retCode is 200. Null for a null json.
     */
    public static DuoUser parseFmJson(JSONObject json, boolean isAnswer) {
        // && binds tighter than ||, so the result is null for a null json, or, with isAnswer, for
        // any retCode but 200; for example, retCode 401 gives null. Without isAnswer, retCode is
        // never read.
        if (json == null || isAnswer && json.optInt("retCode", 0) != 200) {
            return null;
        }
        DuoUser user = new DuoUser();
        user.openId = json.optString("openId", "");
        user.unionId = json.optString("unionId", "");
        try {
            // valueOf needs the exact enum name that toString wrote; a lower-case "qq" or a
            // missing key throws and falls back to UNKNWON.
            user.platform = ThirdPlatform.valueOf(json.optString("platform", ""));
        } catch (IllegalArgumentException e) {
            user.platform = ThirdPlatform.UNKNWON;
        }
        // Anything but the exact text "FEMALE", a missing key included, gives MALE.
        user.gender = "FEMALE".equals(json.optString("gender", "")) ? Gender.FEMALE : Gender.MALE;
        user.updateInfo(json);
        return user;
    }

    /**
     * Takes uid, name, icon, umid and the vip fields from a server user block; absent keys keep
     * their values, a null block changes nothing.
     */
    public void updateInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each read falls back to the current value, so a block holding only {"vip":2} changes vip
        // alone.
        uid = json.optLong("uid", uid);
        name = json.optString("name", name);
        icon = json.optString("icon", icon);
        umId = json.optString("umid", umId);
        vip = json.optInt("vip", vip);
        vipTime = json.optString("viptime", vipTime);
        autoPay = json.optInt("autopay", autoPay);
    }

    /**
     * The account's own part of logging out: it goes offline. UserManager drops it and the saved copy.
     */
    public void logout(Activity activity) {
        // The activity is not used, and only the online flag changes; vip and the other fields
        // stay.
        online = false;
    }

    @Override
    public String toString() {
        // LinkedHashMap keeps the keys in this order in the text; online and tempVip are left out.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("uid", uid);
        map.put("name", name);
        map.put("icon", icon);
        map.put("openId", openId);
        map.put("unionId", unionId);
        // The enum name, which parseFmJson turns back into the platform with valueOf.
        map.put("platform", platform.toString());
        map.put("umid", umId);
        map.put("vip", vip);
        map.put("viptime", vipTime);
        map.put("autopay", autoPay);
        map.put("gender", gender.toString());
        return new JSONObject(map).toString();
    }

    public long getUid() {
        return uid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUmId() {
        return umId;
    }

    public ThirdPlatform getPlatform() {
        return platform;
    }

    /** The saved vip level, without the temporary vip. */
    public int getLocalVip() {
        return vip;
    }

    /** The vip level or the temporary vip. */
    public boolean isVip() {
        // For example, vip 0 with tempVip 1 gives true, while getLocalVip still gives 0.
        return vip > 0 || tempVip > 0;
    }

    public String getVipTime() {
        return vipTime;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public void setAutoPay(int autoPay) {
        this.autoPay = autoPay;
    }

    public void setTempVip(int tempVip) {
        this.tempVip = tempVip;
    }
}
