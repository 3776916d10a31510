/*
 * Loads images into ImageViews with Glide as one ImageDisplayer implementation. Every URL entry
 * point ends in loadWithListener. That method replaces a null options argument with the defaults,
 * shows the placeholder when the URL is empty, and refuses contexts whose Activity is finishing or
 * destroyed. It then loads the URL as a Bitmap into the view. toRequestOptions turns
 * DuoImageOptions into Glide RequestOptions, and each of the static factories builds through
 * buildOptions. Exceptions thrown while starting a request are caught and logged rather than
 * passed to the caller.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.R;

import java.io.File;

public class GlideImageLoader implements ImageDisplayer {
    /**
     * Log tag used by both catch blocks that report a request that could not be started.
     */
    private final static String TAG = "GlideUtils";

    @Override
    public void display(ImageView iv, String url) {
        // With no options given, default_story serves as both placeholder and error image, with a
        // corner value of 2.
        display(iv, url, createDefaultOptions());
    }

    @Override
    public void displayWithOptions(ImageView iv, String url, DuoImageOptions options) {
        // toRequestOptions turns a null options argument into the default options, so this path
        // never hands Glide null.
        RequestOptions requestOptions = toRequestOptions(options);
        display(iv, url, requestOptions);
    }

    /**
     * Only the error drawable is set. Placeholder, rounding and caching stay at Glide's defaults.
     */
    public static RequestOptions createErrorOptions(int errorId) {
        return new RequestOptions().error(errorId);
    }


    @Override
    public void displayFile(ImageView iv, String filePath, DuoImageOptions options) {
        // A null view or empty path is ignored silently. Unlike loadWithListener, no placeholder
        // is shown in that case.
        if (iv == null || TextUtils.isEmpty(filePath)) return;
        Context context = iv.getContext();
        if (!isContextValid(context)) return;
        RequestOptions requestOptions = toRequestOptions(options);
        try {
            // The path is wrapped in a File so Glide reads the local file. No listener is attached
            // on this path.
            Glide.with(iv.getContext()).load(new File(filePath))
                    .apply(requestOptions)
                    .into(iv);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(TAG, "loadImageF e: " + e);
        }
    }

    /**
     * Shared builder behind the static factories. A resource id or corner value of zero or below
     * leaves that setting off. For example, buildOptions(0, id, 0, false) sets only the error
     * drawable.
     */
    private static RequestOptions buildOptions(int placeholderResId,
                                               int errorResId,
                                               int roundCornerDp,
                                               boolean skipMemoryCache) {
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(skipMemoryCache);

        if (placeholderResId > 0) {
            requestOptions.placeholder(placeholderResId);
        }
        if (errorResId > 0) {
            requestOptions.error(errorResId);
        }

        if (roundCornerDp > 0) {
            requestOptions.transform(new RoundCornerTransform(roundCornerDp));
        }

        return requestOptions;
    }

    @Override
    public void displayWithListener(ImageView iv, String url, DuoImageOptions options, DisplayListener listener) {
        // Options are converted first, so a null options argument already has the defaults before
        // loadWithListener runs its own null check.
        loadWithListener(iv, url, toRequestOptions(options), listener);
    }

    @Override
    public void preload(final Context context, final String url, final DisplayListener listener) {
        // Preloading only fills the cache. Nothing is displayed, and an invalid context skips the
        // request entirely.
        if (!isContextValid(context)) return;
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            // There is no ImageView here, so the listener receives null for the
                            // view.
                            listener.onLoadingComplete(url, null, resource);
                        }
                        // Returning false lets Glide carry on with its normal handling of the
                        // result.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            // The GlideException is not forwarded. The listener only learns which
                            // URL failed.
                            listener.onLoadingFailed(url, null, null);
                        }
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Only the placeholder, error, memory-cache and corner settings are copied. Glide's defaults
     * cover everything else.
     */
    private RequestOptions toRequestOptions(DuoImageOptions options) {
        if (options == null) return createDefaultOptions();
        RequestOptions requestOptions = new RequestOptions();
        //设置默认占位图
        if (options.getPlaceholderResId() > 0) {
            requestOptions.placeholder(options.getPlaceholderResId());
        }
        //设置加载错误占位图
        if (options.getErrorResId() > 0) {
            requestOptions.error(options.getErrorResId());
        }
        //设置是否使用内存缓存
        if (options.isSkipMemoryCache()) {
            requestOptions.skipMemoryCache(true);
        } else {
            requestOptions.skipMemoryCache(false);
        }
        if (options.getRoundCorner()  > 0) {
            requestOptions.transform(new RoundCornerTransform(options.getRoundCorner()));
        }
        return requestOptions;

    }
    public void display(ImageView iv, String url, RequestOptions requestOptions) {
        loadWithListener(iv, url, requestOptions, null);
    }

    /**
     * Central load path for URLs. The order of checks matters: options are defaulted first, then
     * an empty URL is handled, then the context is checked. Because of this order, an empty URL
     * still shows the placeholder even when the Activity is gone.
     */
    public void loadWithListener(final ImageView iv, final String url, RequestOptions requestOptions, final DisplayListener listener) {
        if (requestOptions == null) {
            requestOptions = createDefaultOptions();
        }
        if (iv == null || TextUtils.isEmpty(url)) {
            // With default options and an empty URL, the view shows default_story. With options
            // that have no placeholder, the view keeps whatever it already shows.
            if (iv != null && requestOptions != null && requestOptions.getPlaceholderId() > 0) {
                iv.setImageResource(requestOptions.getPlaceholderId());
            }
            return;
        }
        Context context = iv.getContext();
        if (!isContextValid(context)) return;
        try {
            // Requesting a Bitmap is what lets both listener callbacks hand the decoded Bitmap to
            // the caller.
            Glide.with(iv.getContext()).asBitmap()
                    .load(url)
                    .apply(requestOptions == null ? createDefaultOptions() : requestOptions)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadingComplete(url, iv, resource);
                            }
                            // Returning false means Glide still sets the Bitmap on the view after
                            // the listener has run.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadingFailed(url, iv, null);
                            }
                            return false;
                        }
                    })
                    .into(iv);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(TAG, "loadImageF e: " + e);
        }
    }

    /**
     * A null context fails, and an Activity context fails once it is finishing or destroyed. Any
     * other context passes.
     */
    public boolean isContextValid(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            if (isActivityGone((Activity) context)) return false;
        }
        return true;
    }

    public static boolean isActivityGone(Activity activity) {
        // isDestroyed is only called on API 17 and above. On older versions only isFinishing is
        // checked.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed());
    }

    public static RequestOptions createPlaceholderOptions(int placeholderResId) {
        // The placeholder doubles as the error image, and the corner value is fixed at 2.
        return buildOptions(placeholderResId, placeholderResId, 2, false);
    }

    public static RequestOptions createSizedOptions(int placeholderResId, int roundCornerDp) {
        // Same as createPlaceholderOptions, except the caller chooses the corner value.
        return buildOptions(placeholderResId, placeholderResId, roundCornerDp, false);
    }

    public static RequestOptions createOptions(int placeholderResId, int errorResId, int roundCornerDp, boolean skipMemoryCache) {
        return buildOptions(placeholderResId, errorResId, roundCornerDp, skipMemoryCache);
    }

    public static RequestOptions createDefaultOptions() {
        return buildOptions(
                R.drawable.default_story,
                R.drawable.default_story,
                2,
                false
        );
    }
}
