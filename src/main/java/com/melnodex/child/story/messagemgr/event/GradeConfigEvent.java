/*
 * Marker event with no fields; subscribers act on its type alone.
 */
package com.melnodex.child.story.messagemgr.event;

public class GradeConfigEvent {
}
