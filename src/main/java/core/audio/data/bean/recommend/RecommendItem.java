/*
 * Carries one cell of the recommend grid. The view type is fixed at construction, the fields that
 * type needs are set afterwards, and the rest stay null. RecommendAdapter reads the type to choose
 * the holder and the span, and reads rowEnd to pad the last tile of a row.
 */
package core.audio.data.bean.recommend;

import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.AudioCateListBean;
import com.melnodex.newstory.gson.bean.RecommendBean;

import java.util.List;

/**
 * One cell of the recommend grid. The view type says which field it carries: 11 the banners, 12 a
 * category header (cateList), 13 and 14 a category tile (cate) in rows of 3 or 2.
 */
public class RecommendItem {
    /**
     * Final, so an item never changes kind; a cell of another type has to be a new item.
     */
    private final int viewType;
    private List<RecommendBean.Banner> banners;
    private AudioCateListBean cateList;
    private AudioCateBean cate;
    /** Set on the last tile of a row. */
    private boolean rowEnd;

    public RecommendItem(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public List<RecommendBean.Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<RecommendBean.Banner> banners) {
        this.banners = banners;
    }

    public AudioCateListBean getCateList() {
        return cateList;
    }

    public void setCateList(AudioCateListBean cateList) {
        this.cateList = cateList;
    }

    public AudioCateBean getCate() {
        return cate;
    }

    public void setCate(AudioCateBean cate) {
        this.cate = cate;
    }

    public boolean isRowEnd() {
        return rowEnd;
    }

    /**
     * Left false, a tile gets no right padding from RecommendAdapter.
     */
    public void setRowEnd(boolean rowEnd) {
        this.rowEnd = rowEnd;
    }
}
