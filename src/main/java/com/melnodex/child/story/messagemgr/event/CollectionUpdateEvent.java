package com.melnodex.child.story.messagemgr.event;

/**
 * The collection list changed.
 */
public class CollectionUpdateEvent {
}
