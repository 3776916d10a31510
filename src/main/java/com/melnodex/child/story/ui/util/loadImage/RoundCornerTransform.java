/*
 * A Glide BitmapTransformation that rounds bitmap corners with TransformationUtils.roundedCorners.
 * The dp radius is turned into pixels once, using the system display density. equals, hashCode and
 * updateDiskCacheKey all depend on ID and the pixel radius, so Glide's memory and disk caches
 * treat two transforms with the same radius as one and transforms with different radii as
 * different.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap; the radius is given in dp.
 */
public class RoundCornerTransform extends BitmapTransformation {
    private static final String ID = "com.melnodex.child.story.ui.util.loadImage.RoundCornerTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /** Radius in pixels. */
    private final int radius;

    public RoundCornerTransform(int dp) {
        // Rounds half up, so 3dp at density 2.75 gives 8.25 + 0.5, which becomes 8;
        // Resources.getSystem supplies the device density without needing a Context.
        radius = (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        // The pixel radius is compared, so two dp values that round to the same number of pixels
        // count as equal.
        return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Equal radii give equal hashes, as equals requires.
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is written as 4 big-endian bytes after the id bytes, so a radius of 8 px adds
        // 00 00 00 08 and each radius gets its own disk key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
