/*
 * Holds one page of audio tracks for a collection as parsed from JSON, together with the
 * collection's own name, cover picture, track total and play count. The tracks in list are
 * AudioBean items, which AudioBean.toCommonBean converts one at a time. curpage and hasMore
 * describe paging.
 */
package com.melnodex.newstory.gson.bean;

import java.util.List;

public class AudioListBean {
    /**
     * Declared long, while the other beans here use int ids.
     */
    private long id;
    private String name;
    private String cdnhost;
    private int curpage;
    private int hsamore;
    /**
     * Holds only the current page; nothing in this class ties the tracks total to list.size().
     */
    private List<AudioBean> list;
    private int tracks;
    private String pic;
    private long playcnt;

    public AudioListBean(long id, String name, String cdnhost, int curpage, int hsamore, List<AudioBean> list, int tracks, String pic, long playcnt) {
        this.id = id;
        this.name = name;
        this.cdnhost = cdnhost;
        this.curpage = curpage;
        this.hsamore = hsamore;
        this.list = list;
        this.tracks = tracks;
        this.pic = pic;
        this.playcnt = playcnt;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    public int getCurpage() {
        return curpage;
    }

    public int getHsamore() {
        return hsamore;
    }

    public List<AudioBean> getList() {
        return list;
    }

    public int getTracks() {
        return tracks;
    }

    public String getPic() {
        return pic;
    }

    public long getPlaycnt() {
        return playcnt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setHsamore(int hsamore) {
        this.hsamore = hsamore;
    }

    public void setList(List<AudioBean> list) {
        this.list = list;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPlaycnt(long playcnt) {
        this.playcnt = playcnt;
    }

    /**
     * True only when hsamore is exactly 1; any other value, including 0 or 2, reads as no further
     * page.
     */
    public boolean hasMore() {
        return hsamore == 1;
    }
}
