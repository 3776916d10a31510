/*
 * Holds one marker event, SkinReadyMsg, which carries no data.
 */
package com.melnodex.child.story.messagemgr.event;

/**
 * Skin events.
 */
public final class SkinEvents {

    public static class SkinReadyMsg {
    }
}
