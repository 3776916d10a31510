/*
 * A plain holder for one scanned audio file's tags, its path and the key used to group it in the
 * list.
 */
package com.melnodex.child.story.data;

/**
 * One audio file found on the device by the media scan.
 */
public class DuoMediaItem {
    public String artist;
    public String title;
    /** Length in milliseconds, as the media store gives it. */
    public int duration;
    public String path;
    /** Upper-case first letter of the title, or "#". */
    public String sortKey;
}
