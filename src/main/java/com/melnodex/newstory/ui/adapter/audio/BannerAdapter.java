/*
 * A PagerAdapter that loops endlessly through banners by reporting a huge page count and folding
 * each position back onto a banner with modulo. A fixed pool of ImageViews, twice the banner
 * count, is reused across positions. instantiateItem loads each banner image from the cdn host. It
 * also wires a click that opens an audio page, a collection page or a search page according to the
 * banner type.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;
import com.melnodex.newstory.gson.bean.RecommendBean;
import com.melnodex.newstory.ui.frg.audio.AudioMoreFrg;
import com.melnodex.newstory.ui.frg.audio.SearchFrgN;
import com.melnodex.ui.widget.DuoImageView;

import java.util.ArrayList;
import java.util.List;

import core.app.util.url.CdnUrlUtils;

/**
 * Banner 的适配器, 实现无限滚动效果
 */
public class BannerAdapter extends PagerAdapter {

    /**
     * Kept by reference when a list is passed in; a null argument leaves this empty list in place.
     */
    private List<RecommendBean.Banner> banners = new ArrayList<>();
    /**
     * Pool of twice the banner count, sized once in the constructor. With 2 banners it holds 4
     * views, so neighbouring positions 4, 5 and 6 map to views 0, 1 and 2 and never share one.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private String cdnHost;
    private int rootId;

    public BannerAdapter(Context context, List<RecommendBean.Banner> banners) {
        if (banners != null) {
            this.banners = banners;
        }
        for (int i = 0; i < this.banners.size() * 2; i++) {
            // The layout's root must be a DuoImageView or this cast fails.
            ImageView imageView = (DuoImageView) LayoutInflater.from(context).inflate(R.layout.item_vp_banner, null);
            imageViews.add(imageView);
        }
    }

    @Override
    public int getCount() {
        // No banners gives no pages and one banner gives a single page, so getViewIndex never runs
        // with a zero divisor.
        if (getBanners().size() == 0) {
            return 0;
        } else if (getBanners().size() == 1) {
            // 当 banner 的数量小于等于 1 不循环滚动
            return 1;
        }
        // Two or more banners report Integer.MAX_VALUE pages so the pager can keep scrolling;
        // positions are folded back with modulo.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(imageViews.get(getViewIndex(position)));
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With 3 banners, position 7 maps to banner 1 and, through getViewIndex, to pool view 1.
        final int realPosition = position % (getBanners().size());
        ImageView imageView = imageViews.get(getViewIndex(position));

        ImageLoaderProxy.getInstance().displayWithOptions(imageView,
                CdnUrlUtils.buildUrl(cdnHost, banners.get(realPosition).getCdnpic()),
                ImageLoaderProxy.createOptions(R.drawable.ic_banner_default, 10));

        // The listener is replaced on each instantiation. rootId is read at click time, so a later
        // setRootId still applies to pages already created.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendBean.Banner banner = banners.get(realPosition);
                if (banner.getType() == RecommendBean.Banner.BANNER_TYPE_AUDIOS) {
                    CommonBean commonBean = new CommonBean();
                    commonBean.mFrPath = "banner_audio";
                    commonBean.mRootId = rootId;
                    commonBean.mRid = banner.getTid();

                    Bundle bundle = commonBean.toBundle();
                    Fragment audioFrg = AudioHomeToVideoFrgN.newInstance(commonBean);
                    bundle.putBoolean("showstatus", false);
                    // Replaces any arguments set by newInstance with this bundle, which adds
                    // showstatus false to the fields of commonBean.
                    audioFrg.setArguments(bundle);
                    NavigationUtils.navigate(R.id.app_child_layout, audioFrg);
                } else if (banner.getType() == RecommendBean.Banner.BANNER_TYPE_COLLS) {
                    Fragment moreAudioFrg = new AudioMoreFrg();

                    CommonBean commonBean = new CommonBean();
                    commonBean.mFrPath = "banner_audio_list";
                    commonBean.mRootId = rootId;
                    commonBean.mRid = banner.getTid();
                    commonBean.mName = banner.getName();

                    moreAudioFrg.setArguments(commonBean.toBundle());
                    NavigationUtils.navigate(R.id.app_child_layout, moreAudioFrg);
                } else if (banner.getType() == RecommendBean.Banner.BANNER_TYPE_SEARCH) {
                    // Other banner types do nothing on click; they are the ones getFilterdBanner
                    // drops.
                    NavigationUtils.navigate(R.id.app_child_layout, SearchFrgN.newInstance(banner.getName(), true, rootId));
                }
            }
        });

        // A pooled view can still be attached for an earlier position that shares its index, and
        // addView throws if the child already has a parent.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }

        container.addView(imageView);

        return imageView;
    }

    private int getViewIndex(int position) {
        return position % (getBanners().size() * 2);
    }

    public void setCdnHost(String cdnHost) {
        this.cdnHost = cdnHost;
    }

    public List<RecommendBean.Banner> getBanners() {
        if (banners == null) {
            banners = new ArrayList<>();
        }
        return banners;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

}
