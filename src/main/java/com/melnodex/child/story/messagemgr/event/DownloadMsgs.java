/*
 * Holds a single marker event, DownloadUpdateMsg, which carries no data.
 */
package com.melnodex.child.story.messagemgr.event;

/**
 * Download progress events.
 */
public final class DownloadMsgs {

    public static class DownloadUpdateMsg {
    }
}
