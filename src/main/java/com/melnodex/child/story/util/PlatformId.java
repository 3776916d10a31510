/*
 * Constants grouped by platform in the nested classes WeiXin and QQ, each with an AppId and an
 * AppSecret.
 */
package com.melnodex.child.story.util;

/**
 * App ids and secrets registered with the share and sign-in platforms (placeholders).
 */
public class PlatformId {

    public static class WeiXin {
        public static final String AppId = "WEIXIN_APP_ID";
        public static final String AppSecret = "WEIXIN_APP_SECRET";
    }

    public static class QQ {
        public static final String AppId = "QQ_APP_ID";
        public static final String AppSecret = "QQ_APP_SECRET";
    }
}
