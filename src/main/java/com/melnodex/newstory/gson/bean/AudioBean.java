/*
 * Holds one audio track as parsed from JSON and converts it into the shared CommonBean used
 * elsewhere in the app. toCommonBean reads every value through the getters. It builds the play URL
 * from the cdn host inherited from BaseBean and scales the duration through getCommonDuration.
 */
package com.melnodex.newstory.gson.bean;

import core.app.util.url.CdnUrlUtils;

import com.melnodex.child.story.data.CommonBean;

public class AudioBean extends BaseBean {
    private int id;
    private int method;
    private String name;
    private int playcnt;
    private double duration;
    private int size;
    private String url;
    private String album;

    public AudioBean(int id, int method, String name, int playcnt, double duration, int size, String url, String album) {
        this.id = id;
        this.method = method;
        this.name = name;
        this.playcnt = playcnt;
        this.duration = duration;
        this.size = size;
        this.url = url;
        this.album = album;
    }

    /**
     * Throws NullPointerException on a null bean. The play URL joins getCdnhost() and the relative
     * url through CdnUrlUtils.buildUrl, so the cdn host must already be set on the bean when this
     * runs. Album and the raw double duration are not copied.
     */
    public static CommonBean toCommonBean(AudioBean bean) {
        CommonBean commonBean = new CommonBean();
        commonBean.mRid = bean.getId();
        commonBean.mRequestType = bean.getMethod();
        commonBean.mName = bean.getName();
        commonBean.mPlayCount = bean.getPlaycnt();
        commonBean.mDuration = bean.getCommonDuration();
        commonBean.mFileSize = bean.getSize();
        commonBean.setPlayUrl(CdnUrlUtils.buildUrl(bean.getCdnhost(), bean.getUrl()));
        return commonBean;
    }

    public int getId() {
        return id;
    }

    public int getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public int getPlaycnt() {
        return playcnt;
    }

    public double getDuration() {
        return duration;
    }

    /**
     * The cast binds before the multiplication, so the fraction is dropped first: a duration of
     * 12.7 becomes 12 and then 12000.
     */
    public int getCommonDuration() {
        return (int) duration * 1000;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getAlbum() {
        return album;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaycnt(int playcnt) {
        this.playcnt = playcnt;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
}
