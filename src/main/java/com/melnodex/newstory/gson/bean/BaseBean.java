/*
 * A plain holder with a getter and setter; cdnhost is null until it is set.
 */
package com.melnodex.newstory.gson.bean;

/**
 * Holds the cdn host that the relative picture and play addresses of a bean are joined to.
 */
public class BaseBean {
    private String cdnhost;

    public String getCdnhost() {
        return cdnhost;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }
}
