/*
 * Describes one audio category entry from JSON, with its track count, play count and cover
 * picture, and maps it onto CommonBean.
 */
package com.melnodex.newstory.gson.bean;

import com.melnodex.child.story.data.CommonBean;
import com.google.gson.annotations.SerializedName;

public class AudioCateBean extends BaseBean {
    private int id;
    private int method;
    private String name;
    private int tracks;
    private long playcnt;
    /**
     * Gson fills this field from either a pic or a cdnpic key and writes it back out as pic.
     */
    @SerializedName(value = "pic", alternate = "cdnpic")
    private String pic;

    public AudioCateBean(int id, int method, String name, int tracks, long playcnt, String pic) {
        this.id = id;
        this.method = method;
        this.name = name;
        this.tracks = tracks;
        this.playcnt = playcnt;
        this.pic = pic;
    }

    /**
     * Unlike AudioBean, the picture path is not resolved here. mImgUrl keeps the raw path and the
     * cdn host is copied separately into cdnhost, leaving the two to be combined later. Throws
     * NullPointerException on a null bean.
     */
    public static CommonBean toCommonBean(AudioCateBean bean) {
        CommonBean commonBean = new CommonBean();
        commonBean.mRid = bean.getId();
        commonBean.mRequestType = bean.getMethod();
        commonBean.mName = bean.getName();
        commonBean.mChildNum = bean.getTracks();
        commonBean.mPlayCount = bean.getPlaycnt();
        commonBean.mImgUrl = bean.getPic();
        commonBean.cdnhost = bean.getCdnhost();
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

    public int getTracks() {
        return tracks;
    }

    public long getPlaycnt() {
        return playcnt;
    }

    public String getPic() {
        return pic;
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

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public void setPlaycnt(long playcnt) {
        this.playcnt = playcnt;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
