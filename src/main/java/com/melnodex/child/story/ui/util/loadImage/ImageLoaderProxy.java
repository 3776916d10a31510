/*
 * Forwards every ImageDisplayer call to a single delegate held by one shared instance. The
 * delegate starts as a GlideImageLoader and can be swapped through setLoader. Static helpers build
 * DuoImageOptions with a placeholder and corner value, and map a CommonBean to a collection icon.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

/***
 * 对所有图片显示工具类进行转发
 */
public class ImageLoaderProxy implements ImageDisplayer {

    /**
     * Only one instance exists, so replacing this delegate changes image loading for every caller
     * of getInstance.
     */
    private ImageDisplayer loader;

    private final static int LOADER_GLIDE = 1;

    private final static int LOADER_UNIVERSAL = 2;


    private final static ImageLoaderProxy INSTANCE = new ImageLoaderProxy();

    /**
     * Both branches create a GlideImageLoader, so currentLoaderType has no effect on the starting
     * delegate.
     */
    private ImageLoaderProxy() {
        if (LOADER_UNIVERSAL == currentLoaderType) {
            loader = new GlideImageLoader();
        } else {
            loader = new GlideImageLoader();
        }
    }

    public static ImageLoaderProxy getInstance() {
        return INSTANCE;
    }

    private int currentLoaderType = LOADER_UNIVERSAL;

    @Override
    public void displayWithOptions(ImageView iv, String url, DuoImageOptions options) {
        loader.displayWithOptions(iv, url, options);
    }

    public void setLoader(ImageDisplayer loader) {
        // A null argument is ignored, which keeps the delegate non-null.
        if (loader != null) {
            this.loader = loader;
        }
    }

    @Override
    public void display(ImageView iv, String url) {
        loader.display(iv, url);
    }

    @Override
    public void displayFile(ImageView iv, String filePath, DuoImageOptions requestOptions) {
        loader.displayFile(iv, filePath, requestOptions);
    }

    @Override
    public void displayWithListener(ImageView iv, String url, DuoImageOptions options, DisplayListener listener) {
        loader.displayWithListener(iv, url, options, listener);
    }

    @Override
    public void preload(Context context, String url, DisplayListener listener) {
        loader.preload(context, url, listener);
    }

    public static DuoImageOptions createOptions(int placeHolderResId) {
        // Defaults the corner value to 2.
        return createOptions(placeHolderResId, 2);
    }

    /**
     * The second value is the corner radius in dp that every caller passes (2 by default); the
     * loaders round the image by it.
     */
    public static DuoImageOptions createOptions(int placeHolderResId, int roundCorner) {
        DuoImageOptions.DuoImageOptionsBuilder builder = new DuoImageOptions.DuoImageOptionsBuilder();
        // A resource id of zero or below leaves the placeholder unset. The corner value is stored
        // regardless of its value.
        if (placeHolderResId > 0) {
            builder.setPlaceholderResId(placeHolderResId);
        }
        builder.setRoundCorner(roundCorner);
        return builder.build();
    }

    public void displayOrPlaceholder(int placeholderId, ImageView imgView, String url) {
        // A non-zero placeholder id wins outright, and the URL is never loaded. Only when the id
        // is 0 does the delegate load the URL with its own defaults.
        if (placeholderId != 0) {
            imgView.setImageResource(placeholderId);
        } else {
            loader.display(imgView, url);
        }
    }

    /**
     * Returns 0 when neither 29 nor 27 matches, so callers must treat 0 as "no icon". For example,
     * mRid 27 with byParentId false gives ic_story_coll. The bean must not be null.
     */
    public static int getCollectionIconRes(CommonBean bean, boolean byParentId) {
        int resId = 0;
        // byParentId picks the string field mParentId; otherwise the int field mRid is compared.
        if (byParentId) {
            if (TextUtils.equals(bean.mParentId, "29")) {
                resId = R.drawable.ic_erge_coll;
            } else if (TextUtils.equals(bean.mParentId, "27")) {
                resId = R.drawable.ic_story_coll;
            }
        } else {
            if (bean.mRid == 29) {
                resId = R.drawable.ic_erge_coll;
            } else if (bean.mRid == 27) {
                resId = R.drawable.ic_story_coll;
            }
        }
        return resId;
    }
}
