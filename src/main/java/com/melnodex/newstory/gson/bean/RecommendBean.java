/*
 * Holds the recommendation payload: a list of banners, a list of category sections and a cdn host.
 * Banners are meant to be read through getFilterdBanner. It prunes entries whose type is not one
 * of the three that BannerAdapter handles on click.
 */
package com.melnodex.newstory.gson.bean;

import java.util.List;

/**
 * 推荐两部分数据的数据结构
 */
public class RecommendBean {
    private String cdnhost;
    /**
     * Set once the banner list has been filtered, so the pass runs at most once per object.
     * setBanner does not clear it, so a list set afterwards is returned unfiltered.
     */
    private boolean mHasFilterd = false;
    private List<Banner> banner;
    private List<AudioCateListBean> list;

    public RecommendBean(String cdnhost, List<Banner> banner, List<AudioCateListBean> list) {
        this.cdnhost = cdnhost;
        this.banner = banner;
        this.list = list;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    /**
     * Filters the same list in place rather than a copy, so getBanner also returns the filtered
     * list afterwards, and the list must support remove. Null or empty lists are returned as they
     * are.
     */
    public List<Banner> getFilterdBanner() {
        if (banner != null && banner.size() > 0 && !mHasFilterd) {
            mHasFilterd = true;
            for (int i = 0; i < banner.size(); i++) {
                if (!Banner.isValid(banner.get(i))) {
                    banner.remove(i);
                    // Steps back so the element shifted into slot i is checked next. For types [1,
                    // 5, 2], index 1 is removed and i returns to 0, so the next pass checks type
                    // 2, now at index 1.
                    i--;
                }
            }
        }
        return banner;
    }

    public List<AudioCateListBean> getList() {
        return list;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }

    public void setList(List<AudioCateListBean> list) {
        this.list = list;
    }

    public static class Banner {
        /** banner 指向视频 */
        public final static int BANNER_TYPE_AUDIOS = 1;
        /** banner 指向专辑 */
        public final static int BANNER_TYPE_COLLS = 2;
        /** banner 指向搜索页 */
        public final static int BANNER_TYPE_SEARCH = 3;

        private int id;
        private String cdnpic;
        private String name;
        private int type;
        /**
         * Target id; BannerAdapter puts it into mRid when the banner is clicked.
         */
        private int tid;

        public Banner(int id, String cdnpic, String name, int type, int tid) {
            this.id = id;
            this.cdnpic = cdnpic;
            this.name = name;
            this.type = type;
            this.tid = tid;
        }

        /**
         * Null, or any type other than 1, 2 or 3, counts as invalid.
         */
        public static boolean isValid(Banner bannerBean) {
           if (bannerBean == null) {
                return false;
            }
            return bannerBean.getType() == Banner.BANNER_TYPE_AUDIOS || bannerBean.getType() == Banner.BANNER_TYPE_COLLS || bannerBean.getType() == Banner.BANNER_TYPE_SEARCH;
        }

        public int getId() {
            return id;
        }

        public String getCdnpic() {
            return cdnpic;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getTid() {
            return tid;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCdnpic(String cdnpic) {
            this.cdnpic = cdnpic;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }
    }

}
