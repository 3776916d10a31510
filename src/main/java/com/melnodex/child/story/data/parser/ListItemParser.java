/*
 * Builds a CommonBean from one list item using opt reads, so absent keys give 0, empty text or
 * false instead of failing. The result is cast to T, so callers must use T as CommonBean, as
 * ParserFactory does.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;

import org.json.JSONObject;

import core.app.util.url.CdnUrlUtils;

/**
 * Reads one item of a bb.php list into a CommonBean. Keys: id, method (the request type), name,
 * desc, artist, cdnhost, pic and url (paths below cdnhost), playcnt, tracks, duration (seconds),
 * size, restype, vip, isad, leaf, style, width, height.
 */
public class ListItemParser<T> implements ItemParser<T> {

    @SuppressWarnings("unchecked")
    @Override
    public T parse(JSONObject json) {
        CommonBean bean = new CommonBean();
        bean.mRid = json.optInt("id");
        bean.mRequestType = json.optInt("method");
        bean.mName = json.optString("name");
        bean.mDesc = json.optString("desc");
        bean.mArtist = json.optString("artist");
        // As with the newer lists, the cover stays a path next to its host and the play URL is
        // joined here.
        bean.cdnhost = json.optString("cdnhost");
        bean.mImgUrl = json.optString("pic");
        bean.setPlayUrl(CdnUrlUtils.buildUrl(bean.cdnhost, json.optString("url")));
        bean.mPlayCount = json.optLong("playcnt");
        bean.mChildNum = json.optInt("tracks");
        // Seconds as in the newer lists, kept in milliseconds.
        bean.mDuration = (long) (json.optDouble("duration", 0) * 1000);
        bean.mFileSize = json.optInt("size");
        String resType = json.optString("restype");
        // The text is compared with each source's key; an unknown key such as "abc" leaves
        // mResType as CommonBean set it.
        for (SourceType type : SourceType.values()) {
            if (type.toString().equals(resType)) {
                bean.mResType = type;
            }
        }
        // Each flag is true only for the value 1.
        bean.isVip = json.optInt("vip") == 1;
        bean.mIsAd = json.optInt("isad") == 1;
        bean.mIsLeafCat = json.optInt("leaf") == 1;
        bean.mViewStyle = json.optInt("style");
        bean.mImgWidth = json.optInt("width");
        bean.mImgHeight = json.optInt("height");
        return (T) bean;
    }
}
