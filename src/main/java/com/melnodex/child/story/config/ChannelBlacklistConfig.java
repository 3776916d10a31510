/*
 * Decides whether the current build channel may go live, using an enable flag and a "|"-separated
 * blacklist read from a server JSON section; UpdateConfig extends it.
 */
package com.melnodex.child.story.config;

import java.util.HashSet;

import org.json.JSONObject;

import com.melnodex.child.story.ScreenConfig;

import core.android.common.util.JsonUtil;
import core.android.common.util.StringUtils;

public class ChannelBlacklistConfig {

    private boolean enabled = false;
    private HashSet<String> blacklist = new HashSet<String>();

    public void parseJson(JSONObject json){
        if(json == null){
            return;
        }
        // Only the value 1 enables; a missing key gives 0, and isAllowedChannel then returns false
        // whatever the list holds.
        enabled = (1 == JsonUtil.getInt(json, "enable", 0));

        String blackList = JsonUtil.getString(json,"blacklist", "");
        if(!StringUtils.isEmpty(blackList)){
            // The pipe is escaped because split takes a regex; "a|b" gives {"a","b"}, and entries
            // are only added, so each parse joins names from earlier parses.
            String[] channels = blackList.split("\\|");
            if(channels != null){
                for(String channel : channels){
                    blacklist.add(channel);
                }
            }
        }
    }

    /** 更新是否允许在当前渠道上线 */
    public boolean isAllowedChannel(){
         return enabled && (StringUtils.isEmpty(ScreenConfig.UMENG_CHANNEL) ||
                            !blacklist.contains(ScreenConfig.UMENG_CHANNEL) );
    }
}
