/*
 * Decides whether to offer an app update from the "update" section. It adds version bounds, a
 * force level and a channel whitelist to the inherited blacklist, and shouldShowUpdate checks them
 * in turn against the running version, the ignored version and the channel.
 */
package com.melnodex.child.story.config;

import java.util.HashSet;

import org.json.JSONObject;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.ScreenConfig;

import core.android.common.util.JsonUtil;
import core.android.common.util.StringUtils;

public class UpdateConfig extends ChannelBlacklistConfig {

    private int onlineVersion = 0;
    private int forceLevel = 0;
    private int startVersion = 0;
    private int endVersion = 0;

    private HashSet<String> whitelist = new HashSet<String>();

    @Override
    public void parseJson(JSONObject json){
        if(json == null){
            return;
        }
        // Runs first so the inherited enable flag and blacklist are set. The version fields then
        // reset to 0 when their keys are missing, and 0 means no bound.
        super.parseJson(json);

        onlineVersion = JsonUtil.getInt(json, "onlinever", 0);
        startVersion = JsonUtil.getInt(json, "startver", 0);
        endVersion = JsonUtil.getInt(json, "endver", 0);
        forceLevel = JsonUtil.getInt(json, "force", 0);
        String whiteList = JsonUtil.getString(json, "wlist", "");
        if(!StringUtils.isEmpty(whiteList)){
            String[] channels = whiteList.split("\\|");
            if(channels != null){
                for(String channel : channels){
                    whitelist.add(channel);
                }
            }
        }
    }

    /** 是否应该强制更新 */
    public boolean isForceUpdate(){
        return (forceLevel > 1);
    }

    /** 是否应该弹窗由用户选择是否升级 */
    public boolean isOptionalUpdate(){
        // A force level of exactly 1 is neither forced nor optional.
        return  (forceLevel < 1);
    }

    public void ignoreCurrentVersion(){
        PrefUtils.putInt("key_not_notify_update_ver",onlineVersion);
    }

    public boolean shouldShowUpdate(){
        // Example: VERSION 10, onlinever 12, startver 8, endver 0 passes these bounds; if the user
        // ignored 12, the result stays false until a 13 is published.
        if(onlineVersion == 0 || ScreenConfig.VERSION >= onlineVersion){
            return  false;
        }
        // 不在更新版本范围内
        if(startVersion > 0 && ScreenConfig.VERSION < startVersion){
            return  false;
        }
        if(endVersion > 0 && ScreenConfig.VERSION > endVersion){
            return  false;
        }

        // 不在忽略版本内，则弹窗，意味着服务器又发布了最新版本
        int userIgnoreVersion = PrefUtils.getInt("key_not_notify_update_ver", 0);
        if(userIgnoreVersion >= onlineVersion){
            return false;
        }

        // A non-empty whitelist replaces the blacklist check entirely, including its enable flag;
        // with an empty whitelist, "enable" must be 1.
        if(whitelist.size() > 0 ){
            if(!whitelist.contains(ScreenConfig.UMENG_CHANNEL)){
                return  false;
            }
        }else {
            if(!super.isAllowedChannel()){
                return false;
            }
        }
        return true;
    }
}
