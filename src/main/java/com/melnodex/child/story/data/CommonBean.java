package com.melnodex.child.story.data;

import android.os.Bundle;

import com.melnodex.child.story.media.PlayStateNotifier;

/**
 * One item of the app: a category, an album, a track or a request descriptor for a list page.
 * mRequestType says what the item is and how its list is requested (see NetworkUrls).
 */
public class CommonBean implements Cloneable {
    private static final String KEY_RID = "rid";
    private static final String KEY_REQUEST_TYPE = "requestType";
    private static final String KEY_NAME = "name";
    private static final String KEY_SEARCH_KEY = "searchKey";
    private static final String KEY_FR_PATH = "frPath";
    private static final String KEY_ROOT_ID = "rootId";
    private static final String KEY_IMG_URL = "imgUrl";
    private static final String KEY_CDN_HOST = "cdnhost";
    private static final String KEY_PLAY_COUNT = "playCount";
    private static final String KEY_CHILD_NUM = "childNum";
    private static final String KEY_IS_LEAF_CAT = "isLeafCat";
    private static final String KEY_VIEW_STYLE = "viewStyle";

    public int mRid;
    public int mRequestType;
    public String mName;
    public String mDesc;
    public String mArtist;
    public String mSummary;
    public String mImgUrl;
    /** Host the relative mImgUrl of the newer lists is joined to. */
    public String cdnhost;
    public int mImgWidth;
    public int mImgHeight;
    public String mWebUrl;
    public String mParentId;
    public String mSearchKey;
    public boolean mIsLeafCat;
    public int mViewStyle;
    public SourceType mResType = SourceType.Melnodex;
    public int mIsMusic;
    /** Length in milliseconds. */
    public long mDuration;
    public int mFileSize;
    public long mPlayCount;
    public int mChildNum;
    public boolean isVip;
    public boolean mIsAd;

    /** Page the item was opened from and the home tab it belongs to, for the statistics. */
    public String mFrPath;
    public int mRootId;

    // State of the item in the running app.
    public int mPosition;
    public int mDlProgress;
    public int mDownload;
    public boolean mIsPlaying;
    public boolean mIsFavorite;
    public PlayStateNotifier.DownloadListener listener;

    private String mPlayUrl;

    public CommonBean() {
    }

    public CommonBean(int requestType, int rid, String name, String searchKey) {
        mRequestType = requestType;
        mRid = rid;
        mName = name;
        mSearchKey = searchKey;
    }

    /**
     * A field-by-field copy; the listener is shared.
     */
    public static CommonBean copy(CommonBean bean) {
        try {
            return (CommonBean) bean.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The item a page was opened with, from the arguments made by toBundle.
     */
    public static CommonBean getBeanFmBundle(Bundle b) {
        CommonBean bean = new CommonBean();
        bean.mRid = b.getInt(KEY_RID);
        bean.mRequestType = b.getInt(KEY_REQUEST_TYPE);
        bean.mName = b.getString(KEY_NAME);
        bean.mSearchKey = b.getString(KEY_SEARCH_KEY);
        bean.mFrPath = b.getString(KEY_FR_PATH);
        bean.mRootId = b.getInt(KEY_ROOT_ID);
        bean.mImgUrl = b.getString(KEY_IMG_URL);
        bean.cdnhost = b.getString(KEY_CDN_HOST);
        bean.mPlayCount = b.getLong(KEY_PLAY_COUNT);
        bean.mChildNum = b.getInt(KEY_CHILD_NUM);
        bean.mIsLeafCat = b.getBoolean(KEY_IS_LEAF_CAT);
        bean.mViewStyle = b.getInt(KEY_VIEW_STYLE);
        return bean;
    }

    /**
     * Page arguments: the fields a page needs to request and show this item.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt(KEY_RID, mRid);
        b.putInt(KEY_REQUEST_TYPE, mRequestType);
        b.putString(KEY_NAME, mName);
        b.putString(KEY_SEARCH_KEY, mSearchKey);
        b.putString(KEY_FR_PATH, mFrPath);
        b.putInt(KEY_ROOT_ID, mRootId);
        b.putString(KEY_IMG_URL, mImgUrl);
        b.putString(KEY_CDN_HOST, cdnhost);
        b.putLong(KEY_PLAY_COUNT, mPlayCount);
        b.putInt(KEY_CHILD_NUM, mChildNum);
        b.putBoolean(KEY_IS_LEAF_CAT, mIsLeafCat);
        b.putInt(KEY_VIEW_STYLE, mViewStyle);
        return b;
    }

    /**
     * As toBundle, with the given path and root id in place of the item's own.
     */
    public Bundle toBundle(String frPath, int rootId) {
        Bundle b = toBundle();
        b.putString(KEY_FR_PATH, frPath);
        b.putInt(KEY_ROOT_ID, rootId);
        return b;
    }

    /**
     * Videos play from the same address as audio.
     */
    public String getVideoUrl() {
        return mPlayUrl;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        mPlayUrl = playUrl;
    }
}
