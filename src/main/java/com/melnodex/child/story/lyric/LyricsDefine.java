/*
 * Shared types of the lyric code: the search state LyricsMgrImpl moves through and reports, and a
 * mutable position holder that LyricsSource.locate fills in, so a caller can reuse one holder
 * across calls.
 */
package com.melnodex.child.story.lyric;

/**
 * Types shared by the lyric classes.
 */
public class LyricsDefine {

    /** State of the lyric search for the current item. */
    public enum LyricsSearchStatus {
        INITIALIZATION, SEARCHING, SUCCESS, FAIL, CANCEL
    }

    /** Where the play position lies in the lyrics, filled by LyricsSource.locate. */
    public static class LyricsPosition {
        /** Index of the current line, -1 before the first line. */
        public int index;
        /** How far the position is from the current line to the next one, 0..100. */
        public int percent;
    }
}
