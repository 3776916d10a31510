/*
 * Marker events from settings, none carrying data, so subscribers read again what changed, such as
 * the grade or the download folder that AppDirs.getDownloadDir reads.
 */
package com.melnodex.child.story.messagemgr.event;

/**
 * Settings and navigation-from-settings events.
 */
public final class SettingEvents {

    /** The chosen grade changed; lists filtered by grade reload. */
    public static class GradeChangedMsg {
    }

    public static class NavFrgMsg {
    }

    /** Posted by the Mine tab's settings row. */
    public static class NavFrgAltMsg {
    }

    /** The download folder (pref key_custom_download_path) changed. */
    public static class DloadPathChangedMsg {
    }
}
