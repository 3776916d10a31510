package com.melnodex.child.story.messagemgr;

/**
 * Keys under which observers register with MessageManager.
 */
public enum MessageID {
    /** PlayObserver: play and play mode changes. */
    OBSERVER_PLAY
}
