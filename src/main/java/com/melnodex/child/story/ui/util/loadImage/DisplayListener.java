package com.melnodex.child.story.ui.util.loadImage;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Hears how a load ends. It is Universal Image Loader's listener, so that loader takes it as it is;
 * the Glide loader calls the same methods.
 */
public interface DisplayListener extends ImageLoadingListener {
}
