/*
 * Builds the recommend page's grid from a flat list of RecommendItem cells. Each item's view type
 * picks the holder: 11 gives a banner pager, 12 a category header, 13 a grid tile and 14 or
 * anything else a list tile. Span sizes are installed when the adapter is attached to a
 * GridLayoutManager, so banners and headers fill a row while tiles share one. picParam and rootId
 * are read at bind time, so they should be set before items are bound.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.util.CountFormatter;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.ui.utils.ViewUtils;

import core.app.util.url.CdnUrlUtils;
import core.audio.data.bean.recommend.RecommendItem;

/**
 * The recommend grid, one cell per RecommendItem: the banner pager (11) and a category header
 * (12) fill a row, a grid tile (13) takes a third of one and a list tile (14) half. Headers and
 * tiles report taps to the item click listener; the banners handle their own.
 */
public class RecommendAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, RecommendItem> {

    /**
     * This is the fallback CDN host for covers and stays null until setPicParam is called. In that
     * case buildPicUrl uses the bean's own host, or the bare path if the bean has none.
     */
    private String picParam;
    /**
     * Handed to every new BannerAdapter and stays 0 until setRootId is called.
     */
    private int rootId;

    public RecommendAdapter(Context context) {
        super(context);
    }

    /**
     * The cdnhost of the response, for covers whose bean has none.
     */
    public void setPicParam(String picParam) {
        this.picParam = picParam;
    }

    /**
     * The tab the grid belongs to, passed on to pages the banners open.
     */
    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type (11 to 14), which both onCreateViewHolder and the span
        // lookup switch on.
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 11:
                return new BannerHolder(inflater.inflate(R.layout.item_rec_banner, parent, false));
            case 12:
                return new HeaderHolder(inflater.inflate(R.layout.item_rec_header, parent, false));
            case 13:
                return new TileHolder(inflater.inflate(R.layout.item_gridview_rec, parent, false));
            // Type 14 and any unknown type get the list tile layout, which is the one with the
            // track count view.
            default:
                return new TileHolder(inflater.inflate(R.layout.item_rec_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecommendItem item = items.get(position);
        // Banners return early, so the banner row never gets the item click.
        if (holder instanceof BannerHolder) {
            bindBanner((BannerHolder) holder, item);
            return;
        }
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).titleView.setText(item.getCateList().getName());
        } else {
            bindTile((TileHolder) holder, item);
        }
        // This is set on every bind, so a recycled view's listener always carries its current
        // position.
        bindItemClick(holder.itemView, position);
    }

    private void bindBanner(BannerHolder holder, RecommendItem item) {
        // A new BannerAdapter is created on every bind, so rebinding the row also resets the pager
        // to the start position below.
        BannerAdapter bannerAdapter = new BannerAdapter(context, item.getBanners());
        bannerAdapter.setCdnHost(picParam);
        bannerAdapter.setRootId(rootId);
        holder.pager.setAdapter(bannerAdapter);
        // Two or more banners repeat without end; starting on the first banner in the middle of
        // the range lets it be swiped either way.
        int size = bannerAdapter.getBanners().size();
        // With one banner or none, no position is set.
        if (size > 1) {
            int middle = Integer.MAX_VALUE / 2;
            // For example, with 4 banners middle is 1073741823, which is 3 past a multiple of 4,
            // so the pager starts at 1073741820. Passing false jumps there without animating
            // across the range.
            holder.pager.setCurrentItem(middle - middle % size, false);
        }
    }

    private void bindTile(TileHolder holder, RecommendItem item) {
        // Every tile reads cate without a check, so cate must be set on items of type 13 and 14.
        AudioCateBean data = item.getCate();
        ImageLoaderProxy.getInstance().displayWithOptions(holder.coverImage,
                CdnUrlUtils.buildPicUrl(data, data.getPic(), picParam),
                ImageLoaderProxy.createOptions(R.drawable.ic_audio_rec_default, 3));
        holder.titleView.setText(data.getName());
        holder.playCountView.setText(CountFormatter.format(data.getPlaycnt()));
        // Only the list tile layout has tv_counts, so grid tiles have a null countView and skip
        // this.
        if (holder.countView != null) {
            // For example, 12 tracks give 共12集.
            holder.countView.setText(String.format("共%d集", data.getTracks()));
        }
        // Every tile keeps the gap on its left; the last one of a row also gets it on its right.
        View view = holder.itemView;
        // The right padding is rewritten on every bind because a recycled view may have had the
        // other case. A left padding of 10 gives a right padding of 10 on a row end and 0
        // everywhere else.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                item.isRowEnd() ? view.getPaddingLeft() : 0, view.getPaddingBottom());
    }

    /**
     * Spans over the grid's column count (six in RecommendFrg), so the manager must be set before
     * the adapter.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // The lookup is installed only for a GridLayoutManager; any other manager keeps its
            // own sizing.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == 13) {
                        // With 6 spans, a grid tile takes 2 (three per row), a list tile takes 3
                        // (two per row), and banners and headers take all 6. The division rounds
                        // down, so 4 spans would give grid tiles 1 each.
                        return gridManager.getSpanCount() / 3;
                    } else if (type == 14) {
                        return gridManager.getSpanCount() / 2;
                    }
                    return gridManager.getSpanCount();
                }
            });
        }
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        ViewPager pager;

        BannerHolder(View view) {
            super(view);
            pager = (ViewPager) ViewUtils.findView(view, R.id.vp_banner);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderHolder(View view) {
            super(view);
            titleView = (TextView) ViewUtils.findView(view, R.id.tv_title);
        }
    }

    /**
     * Grid and list tiles; only the list tile has the track count.
     */
    static class TileHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleView;
        TextView countView;
        TextView playCountView;

        TileHolder(View view) {
            super(view);
            coverImage = (ImageView) ViewUtils.findView(view, R.id.iv_cover);
            titleView = (TextView) ViewUtils.findView(view, R.id.item_title);
            // Null for the grid tile layout, which bindTile checks before using it.
            countView = (TextView) ViewUtils.findView(view, R.id.tv_counts);
            playCountView = (TextView) ViewUtils.findView(view, R.id.tv_play_count);
        }
    }
}
