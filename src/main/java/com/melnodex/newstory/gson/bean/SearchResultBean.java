/*
 * Holds one page of search results, with albums and audios each wrapped in a Result that pairs the
 * list with whether more pages exist.
 */
package com.melnodex.newstory.gson.bean;

import java.util.List;

/**
 * One page of search results: albums and audios, each with its own more flag. Either part may be
 * absent.
 */
public class SearchResultBean extends BaseBean {
    private Result<AudioCateBean> album;
    private Result<AudioBean> audio;

    public Result<AudioCateBean> getAlbum() {
        return album;
    }

    public Result<AudioBean> getAudio() {
        return audio;
    }

    public static class Result<T> {
        private List<T> list;
        /**
         * Stays false unless the parsed data sets it, so a missing flag reads as the last page.
         */
        private boolean hasMore;

        public List<T> getList() {
            return list;
        }

        public boolean getHasMore() {
            return hasMore;
        }
    }
}
