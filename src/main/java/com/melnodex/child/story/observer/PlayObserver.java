/*
 * Callback base for play state. Subclasses implement only onPlayChanged, since a play mode change
 * is routed there with the same flag unless onPlayModeChanged is overridden.
 */
package com.melnodex.child.story.observer;

/**
 * Registered with MessageManager under MessageID.OBSERVER_PLAY.
 */
public abstract class PlayObserver {

    public abstract void onPlayChanged(boolean isPlay);

    /**
     * A play mode change (MainPlayCtrl.setPlayMode) is passed on to onPlayChanged, where observers
     * refresh their play mode display.
     */
    public void onPlayModeChanged(boolean isPlay) {
        onPlayChanged(isPlay);
    }
}
