/*
 * Constants only, apart from SLEEP_MODE, a mutable static that any code can change.
 */
package com.melnodex.child.story.util;

/**
 * App-wide texts and tuning values.
 */
public class AppInfo {

    public static final String APP_NAME = "儿童故事";

    public static final String TIP_NO_SDCARD_PLAY = "未检测到存储卡，无法播放";
    public static final String TIP_NO_SPACE = "存储空间不足，请清理后再播放";
    /** Shown around the number of minutes: "将在" + 5 + "分钟后退出". */
    public static final String TIP_CANCEL_SLEEP_BEFORE = "将在";
    public static final String TIP_CANCEL_SLEEP_END = "分钟后退出";

    /**
     * Buffered bytes ahead of the play position: at or below BUFFER_PAUSE_LEN playback pauses to
     * buffer, at or above BUFFER_RESUME_LEN it goes on.
     */
    public static final int BUFFER_PAUSE_LEN = 32 * 1024;
    /**
     * Resuming needs 96 KB while pausing happens at 32 KB, so the 64 KB gap keeps playback from
     * switching on every small buffer change.
     */
    public static final int BUFFER_RESUME_LEN = 96 * 1024;

    /**
     * The sleep mode chosen in the sleep settings; -1 when none is set, in which case the timed
     * exit does nothing.
     */
    public static int SLEEP_MODE = -1;
}
