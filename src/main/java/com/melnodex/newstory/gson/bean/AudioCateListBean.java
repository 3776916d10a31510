/*
 * Holds one titled section of audio categories as parsed from JSON, together with its paging
 * state, a column count and a cdn host. Its entries are AudioCateBean items, each of which
 * AudioCateBean.toCommonBean can convert.
 */
package com.melnodex.newstory.gson.bean;

import java.util.List;

public class AudioCateListBean {
    private int id;
    private String name;
    private String cdnhost;
    private int curpage;
    private int hsamore;
    private int colnum;
    /**
     * Stored and returned by reference, so changes made through the list returned by getList show
     * up in this bean.
     */
    private List<AudioCateBean> list;

    public AudioCateListBean(int id, String name, String cdnhost, int curpage, int hsamore, int colnum, List<AudioCateBean> list) {
        this.id = id;
        this.name = name;
        this.cdnhost = cdnhost;
        this.curpage = curpage;
        this.hsamore = hsamore;
        this.colnum = colnum;
        this.list = list;
    }

    public int getId() {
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

    public int getColnum() {
        return colnum;
    }

    public List<AudioCateBean> getList() {
        return list;
    }

    public void setId(int id) {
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

    public void setColnum(int colnum) {
        this.colnum = colnum;
    }

    public void setList(List<AudioCateBean> list) {
        this.list = list;
    }

    /**
     * Only an exact value of 1 means another page exists; 0, 2 or a negative value all read as no
     * more data.
     */
    public boolean hasMore() {
        return hsamore == 1;
    }

}
