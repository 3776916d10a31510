/*
 * A picker row for a file or folder; the tick flag lives on the row, and rows sort alphabetically
 * regardless of letter case, so "apple" comes before "Banana".
 */
package com.melnodex.child.story.data;

import java.io.File;

/**
 * One entry of the download folder picker. Entries sort by name, ignoring case.
 */
public class FileItem implements Comparable<FileItem> {
    public String name;
    public boolean isDirectory;
    public boolean selected;
    public File file;

    @Override
    public int compareTo(FileItem other) {
        return String.CASE_INSENSITIVE_ORDER.compare(name, other.name);
    }
}
