/*
 * Builds CDN URLs by joining a host and a path through UrlBuilder.join.
 */
package core.app.util.url;

import android.text.TextUtils;

import com.melnodex.newstory.gson.bean.AudioCateBean;

import common.app.data.base.UrlBuilder;

/**
 * Full URLs for files on the CDN: a response gives a cdnhost and its items give paths below it.
 */
public class CdnUrlUtils {

    public static String buildUrl(String host, String path) {
        return UrlBuilder.join(host, path);
    }

    /**
     * picParam is the cdnhost of the response the bean came from. The bean's own cdnhost is used
     * when it has one, otherwise picParam.
     */
    public static String buildPicUrl(AudioCateBean bean, String pic, String picParam) {
        String host = bean.getCdnhost();
        if (TextUtils.isEmpty(host)) {
            host = picParam;
        }
        return buildUrl(host, pic);
    }
}
