package com.melnodex.child.story.base.network;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * One request as ApiUrls and NetworkUrls build it: the url (already carrying its query and the
 * common params), the cache key with its ttl, and for a POST the form params or the post query.
 */
public class HttpRequest {

    private String url;
    private String cacheKey;
    /** Seconds a response stays in the cache (ApiUrls: ttl, NetworkUrls: expire). */
    private int cacheTtl;
    /**
     * ApiUrls calls this "max cached entries" and NetworkUrls "retry count"; both set it only
     * together with the cache key, so it is a cache setting. The cache holds one copy per key, so
     * nothing reads it.
     */
    private int cacheMax;
    private String postQuery;
    private List<NameValuePair> params;
    /** The query before encoding (NetworkUrls); kept with the request, not sent. */
    private String srcUrl;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The full URL for a GET; the url already holds the whole query.
     */
    public String toUrl() {
        return url;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheTtl(int seconds) {
        cacheTtl = seconds;
    }

    /**
     * Same as setCacheTtl.
     */
    public void setCacheExpire(int seconds) {
        cacheTtl = seconds;
    }

    int getCacheTtl() {
        return cacheTtl;
    }

    public void setCacheMax(int max) {
        cacheMax = max;
    }

    /**
     * Same as setCacheMax.
     */
    public void setRetryCount(int count) {
        cacheMax = count;
    }

    /**
     * A POST sends this query string as its body (when there are no form params).
     */
    public void setPostQuery(String postQuery) {
        this.postQuery = postQuery;
    }

    /**
     * Form fields a POST sends URL-encoded as its body.
     */
    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    /**
     * The body of a POST: the form params, else the post query, else empty.
     */
    String getPostBody() {
        if (params == null) {
            return postQuery == null ? "" : postQuery;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return body.toString();
    }
}
