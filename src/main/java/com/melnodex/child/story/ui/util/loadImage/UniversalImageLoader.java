/*
 * Implements ImageDisplayer on top of Universal Image Loader's shared singleton. init must run
 * first, because it configures the singleton and creates defaultOptions. The interface methods
 * convert DuoImageOptions into DisplayImageOptions and pass them to the static display method.
 * display shows a fallback drawable for empty URLs and skips views already tagged with the same
 * URL. Static factories build rounded display options, and getCachedOptions keeps one set of
 * options per fallback drawable.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import core.android.common.util.StringUtils;

public class UniversalImageLoader implements ImageDisplayer {
    //内存缓存大小
    private static final int MEMORY_CACHE_SIZE = 1024 * 1024 * 10;

    /**
     * Stays null until init runs, and display falls back to it when given no options.
     */
    private static DisplayImageOptions defaultOptions;

    //按默认图片缓存已创建的显示选项
    private static SparseArray<DisplayImageOptions> optionsCache = new SparseArray<>();

    /**
     * 初始化 ImageLoader 并创建默认显示选项
     */
    public static void init(Context context) {
        // 线程池内加载的数量
        int THREAD_POOL_SIZE = 3;
        // ImageLoader config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .threadPoolSize(THREAD_POOL_SIZE)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // These defaults round with a radius of 6 and cache both in memory and on disk. The
        // options from getCachedOptions use 8 instead.
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_story)
                .showImageOnLoading(R.drawable.default_story)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Counterpart to pause: lets the shared loader continue the tasks it held back.
     */
    public static void resume() {
        ImageLoader.getInstance().resume();
    }

    @Override
    public void displayWithOptions(ImageView iv, String url, DuoImageOptions options) {
        display(url, iv, toDisplayOptions(options), R.drawable.default_story);
    }

    /**
     * Holds back the shared loader's tasks until resume is called.
     */
    public static void pause() {
        ImageLoader.getInstance().pause();
    }

    public static void loadImage(String imgUrl, DisplayImageOptions displayOptions, ImageLoadingListener listener) {
        // An empty URL returns without calling the listener.
        if (StringUtils.isEmpty(imgUrl)) {
            return;
        }
        ImageLoader.getInstance().loadImage(imgUrl, displayOptions, listener);
    }

    public static void display(String url, ImageView iv, DisplayImageOptions options, int defResId) {
        display(url, iv, options, defResId, null);
    }

    @Override
    public void display(ImageView iv, String url) {
        display(url, iv, defaultOptions, R.drawable.default_story);
    }

    @Override
    public void displayFile(ImageView iv, String url, DuoImageOptions options) {
        url = ImageDownloader.Scheme.FILE.wrap(url);
        display(url, iv, toDisplayOptions(options), R.drawable.default_story);
    }

    @Override
    public void displayWithListener(ImageView iv, String url, DuoImageOptions options, DisplayListener listener) {
        display(url, iv, toDisplayOptions(options), R.drawable.default_story, listener);
    }

    @Override
    public void preload(Context context, String filePath, DisplayListener listener) {
        if (!StringUtils.isEmpty(filePath)) {
            // An empty path does nothing, and the listener is then never called.
            ImageLoader.getInstance().loadImage(filePath, listener);
        }
    }

    /**
     * A null argument returns null, which display then swaps for defaultOptions. For example,
     * placeholder 5 with skipMemoryCache true gives 5 as the loading and empty-URI image, no
     * memory cache, and a disk cache unless the strategy is NONE.
     */
    private DisplayImageOptions toDisplayOptions(DuoImageOptions options) {
        if (options == null) {
            return null;
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (options.getPlaceholderResId() > 0) {
            int placeholderResId = options.getPlaceholderResId();
            builder.showImageForEmptyUri(placeholderResId)
                    .showImageOnLoading(placeholderResId);
        }
        //设置是否使用内存缓存
        if (options.isSkipMemoryCache()) {
            builder.cacheInMemory(false);
        } else {
            builder.cacheInMemory(true);
        }
        //设置是否使用磁盘缓存
        if (options.getDiskCacheStrategy() == DuoImageOptions.DiskCacheStrategy.NONE) {
            builder.cacheOnDisk(false);
        } else {
            builder.cacheOnDisk(true);
        }

        //设置圆角
        if (options.getRoundCorner() > 0) {
            builder.displayer(new RoundedBitmapDisplayer(options.getRoundCorner()));
        }
        return builder.build();
    }

    public static void display(String url, ImageView iv, DisplayImageOptions options, int defResId, ImageLoadingListener listener) {
        if (iv == null) {
            return;
        }
        // The literal string "null" counts as empty, so a URL built from a null value shows
        // defResId instead of loading.
        if (StringUtils.isEmpty(url) || "null".equals(url)) {
            iv.setImageResource(defResId);
            return;
        }
        // The view's tag records the last URL requested for it. A matching tag returns early, so
        // binding the same URL to the same view again does not restart the load.
        Object tag = iv.getTag();
        if (tag != null && tag.toString().equals(url)) {
            return;
        }
        if (options == null) {
            options = defaultOptions;
        }
        ImageLoader.getInstance().displayImage(url, iv, options, listener);
        // The tag is set after the request starts, so the next call with this URL is skipped. A
        // different URL overwrites it.
        iv.setTag(url);
    }

    public DisplayImageOptions getDefaultOptions() {
        return getCachedOptions(R.drawable.default_story);
    }

    public static DisplayImageOptions getCachedOptions(int defaultIconId) {
        // Options are built once per fallback drawable id and reused after that. For example, two
        // calls with default_story return the same object.
        if (optionsCache.get(defaultIconId) != null) {
            return optionsCache.get(defaultIconId);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultIconId)
                .showImageOnLoading(defaultIconId)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .cacheOnDisk(true)
                .build();
        optionsCache.append(defaultIconId, options);
        return options;
    }

    /**
     * 创建用于圆角显示的图片选项
     */
    public static DisplayImageOptions createOptions(int defaultIconId, int cornerSize) {
        // Caches both on disk and in memory.
        return createOptions(defaultIconId, cornerSize, true, true);
    }

    public static DisplayImageOptions createOptions(int defaultIconId, int cornerSize, boolean isCacheOnDisk, boolean isCacheInMemory) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultIconId)
                .showImageOnLoading(defaultIconId);

        if (cornerSize > 0) {
            builder.displayer(new RoundedBitmapDisplayer(8));
        }

        builder.cacheOnDisk(isCacheOnDisk);
        builder.cacheInMemory(isCacheInMemory);
        // RGB_565 stores 2 bytes per pixel and drops alpha, which halves bitmap memory compared
        // with ARGB_8888.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }


}
