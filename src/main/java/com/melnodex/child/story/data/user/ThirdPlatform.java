/*
 * Links each sign-in platform to its Umeng SHARE_MEDIA, so a Umeng sign-in result can be mapped to
 * a platform and back.
 */
package com.melnodex.child.story.data.user;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The account platform a user signed in with. toString gives the name sent to and kept by the
 * server. HW and XIAOMI sign in without Umeng, so they have no SHARE_MEDIA.
 */
public enum ThirdPlatform {
    HW(null),
    XIAOMI(null),
    QQ(SHARE_MEDIA.QQ),
    WEIXIN(SHARE_MEDIA.WEIXIN),
    UNKNWON(null);

    private final SHARE_MEDIA shareMedia;

    ThirdPlatform(SHARE_MEDIA shareMedia) {
        this.shareMedia = shareMedia;
    }

    /** The Umeng platform; null for HW, XIAOMI and UNKNWON. */
    public SHARE_MEDIA getShareMedia() {
        return shareMedia;
    }

    /** The platform of a Umeng sign-in: QQ and WEIXIN; any other (or null) gives UNKNWON. */
    public static ThirdPlatform fromShareMedia(SHARE_MEDIA shareMedia) {
        for (ThirdPlatform platform : values()) {
            // The null check stops a null argument from matching HW, the first value with a null
            // SHARE_MEDIA, so null gives UNKNWON.
            if (shareMedia != null && platform.shareMedia == shareMedia) {
                return platform;
            }
        }
        return UNKNWON;
    }
}
