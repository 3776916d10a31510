/*
 * Contract the lyric views use: they ask for the playing item's lyrics with searchLyrics and
 * follow the result through getSearchStatus and getLyrics; LyricsMgrImpl implements it.
 */
package com.melnodex.child.story.lyric;

import com.melnodex.child.story.data.CommonBean;

/**
 * Holds the lyrics of the playing item for the lyric views.
 */
public interface LyricsManager {

    void init();

    LyricsDefine.LyricsSearchStatus getSearchStatus();

    /** The lyrics found for the current item, or null. */
    LyricsSource getLyrics();

    /** Looks up the lyrics of the item unless they are already loaded or being loaded. */
    void searchLyrics(CommonBean bean);
}
