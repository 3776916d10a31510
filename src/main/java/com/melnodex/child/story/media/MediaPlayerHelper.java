/*
 * Static fields shared by Player, PlayService and the screens. Player writes the list, its book
 * and the index, PlayService moves the index and sets the playing rid and flag, and the screens
 * read them. getCurrentBean is the only read that checks bounds.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

import java.util.List;

/**
 * The play state the screens read: the list handed to the player (Player), the item playing in it
 * (PlayService) and the play mode.
 */
public class MediaPlayerHelper {

    /** Play modes: the list in a loop, or the current item again and again. */
    public static final int MODE_CIRCLE = 0;
    public static final int MODE_SINGLE = 1;

    /** True from the start of an item until playback stops; stays true while paused. */
    public static boolean mPlaying;
    /** mRid of the item playing. */
    public static int mRid;
    /** The book (album, download list, search) the list belongs to, its mRid and mRequestType. */
    public static CommonBean mCurBook;
    public static int mBookId;
    public static int mRequestType;
    public static List<CommonBean> mChapterList;
    public static int mIndex;
    /** MODE_CIRCLE, or any other value for MODE_SINGLE. */
    public static int mPlayMode = MODE_CIRCLE;

    /** The item at mIndex of the list, or null. */
    public static CommonBean getCurrentBean() {
        // A stale index, such as one left from a longer list, gives null here rather than an
        // exception.
        if (mChapterList == null || mIndex < 0 || mIndex >= mChapterList.size()) {
            return null;
        }
        return mChapterList.get(mIndex);
    }

    public static CommonBean getCurrent() {
        return getCurrentBean();
    }

    /**
     * getPlayingRid and getCurrentRid both return mRid, the rid PlayService set when it last
     * started an item.
     */
    public static int getPlayingRid() {
        return mRid;
    }

    public static int getCurrentRid() {
        return mRid;
    }
}
