/*
 * One connectivity event that carries both the new state and the previous one, so a subscriber can
 * tell a real transition, such as false to true, from a repeated report of true to true.
 */
package com.melnodex.child.story.messagemgr.event;

/**
 * Network events.
 */
public final class NetworkEvents {

    /** Connectivity changed; carries the new state and the one before it. */
    public static class NetworkStateChangedMsg {
        private final boolean connected;
        private final boolean wasConnected;

        public NetworkStateChangedMsg(boolean connected, boolean wasConnected) {
            this.connected = connected;
            this.wasConnected = wasConnected;
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean wasConnected() {
            return wasConnected;
        }
    }
}
