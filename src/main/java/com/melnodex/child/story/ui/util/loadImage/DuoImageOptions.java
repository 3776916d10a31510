/*
 * Holds display settings that a loader reads through the getters. DuoImageOptionsBuilder fills the
 * one instance it owns, and build returns that same object, so later builder calls change options
 * already handed out. Only the placeholder and the corner can be set through the builder; the
 * error id, memory-cache skipping and the disk strategy keep their defaults of 0, false and
 * AUTOMATIC.
 */
package com.melnodex.child.story.ui.util.loadImage;

/**
 * How one image is shown, independent of the loading library. Ids and the corner of 0 mean none.
 */
public class DuoImageOptions {
    private int placeholderResId;
    private int errorResId;
    private boolean skipMemoryCache = false;
    /** Corner radius in dp. */
    private int roundCorner;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;

    public enum DiskCacheStrategy {
        /** Nothing is kept on disk. */
        NONE,
        /** The library's own choice. */
        AUTOMATIC
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public int getRoundCorner() {
        return roundCorner;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public static class DuoImageOptionsBuilder {
        /**
         * One instance per builder; build returns it without copying.
         */
        private final DuoImageOptions options = new DuoImageOptions();

        public DuoImageOptionsBuilder setPlaceholderResId(int placeholderResId) {
            options.placeholderResId = placeholderResId;
            return this;
        }

        public DuoImageOptionsBuilder setRoundCorner(int roundCorner) {
            options.roundCorner = roundCorner;
            return this;
        }

        public DuoImageOptions build() {
            return options;
        }
    }
}
