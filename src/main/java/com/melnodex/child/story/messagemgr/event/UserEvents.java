/*
 * Marker events about the user account; none of them carries any data.
 */
package com.melnodex.child.story.messagemgr.event;

/**
 * User account events.
 */
public final class UserEvents {

    public static class InfoChangedMsg {
    }

    public static class OnlineMsg {
    }

    public static class OfflineMsg {
    }

    public static class LoginoutMsg {
    }
}
