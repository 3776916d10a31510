/*
 * Events for one album collected or uncollected. CollMgr posts AddFavMsg after storing an album,
 * and DelFavMsg once for each album whose row it actually deleted; each event holds that album's
 * bean.
 */
package com.melnodex.child.story.messagemgr.event;

import com.melnodex.child.story.data.CommonBean;

/**
 * Favourite (collection) events, each carrying the item added or removed.
 */
public final class FavEvents {

    public static class AddFavMsg {
        private final CommonBean bean;

        public AddFavMsg(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    public static class DelFavMsg {
        private final CommonBean bean;

        public DelFavMsg(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }
}
