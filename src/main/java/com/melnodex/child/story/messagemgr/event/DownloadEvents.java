/*
 * Marker events for the download list, none carrying data; BaseMgtActivity marks its stores stale
 * on DownDelMsg and DownUpdateUIMsg.
 */
package com.melnodex.child.story.messagemgr.event;

/**
 * Download list events.
 */
public final class DownloadEvents {

    public static class DownAddMsg {
    }

    public static class DownDelMsg {
    }

    public static class DownDelBatchMsg {
    }

    public static class DownFinMsg {
    }

    public static class DownUpdateUIMsg {
    }
}
