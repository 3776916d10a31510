/*
 * Marker events HisMgr posts after adding history rows or, when asked, after deleting them.
 */
package com.melnodex.child.story.messagemgr.event;

/**
 * Play history events.
 */
public final class HistoryEvents {

    public static class HisAddMsg {
    }

    public static class HisDelMsg {
    }
}
