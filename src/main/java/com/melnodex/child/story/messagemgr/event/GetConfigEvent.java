package com.melnodex.child.story.messagemgr.event;

/**
 * Posted when the server config has been fetched and applied.
 */
public class GetConfigEvent {
}
