/*
 * Builds the HttpRequest objects for the listen API. Each public builder forms a query string such
 * as type=rec, and createRequest passes it to buildRequest with the shared cache settings.
 * buildRequest appends the user's sex and grade from preferences, then the common device and user
 * parameters from getCommonParams. It uses the query plus the grade part as the cache key and as
 * the POST parameters.
 */
package com.melnodex.child.story.base.network;

import android.os.Build;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.data.user.UserManager;

import shared.lib.core.codec.StringCodec;
import core.android.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUrls {
    /**
     * Changing DOMAIN after the class has loaded does not change BASE_HOST or BASE_DATA_HOST_V1,
     * because both are joined in static initializers.
     */
    public static String DOMAIN = "api.example";
    public static String BASE_HOST = "http://" + DOMAIN;
    /**
     * Default cache lifetime handed to every request, 60 * 60 = 3600, together with a cap of 6
     * stored entries.
     */
    private static int cacheTtl = 60 * 60;
    private static int cacheCount = 6;
    /**
     * Holds the fixed part of the common parameters, built on the first call to getCommonParams
     * and reused after that.
     */
    private static StringBuilder commonParams = null;
    public static String BASE_DATA_HOST_V1 = BASE_HOST + "/listen/v1/api.php?";

    private static HttpRequest createRequest(String url, String query,
            String postQuery) {
        // Every public builder reaches buildRequest through here, passing the same query as both
        // cache key and POST parameters.
        return buildRequest(url, query, cacheTtl, cacheCount, postQuery);
    }

    /**
     * 首页请求
     */
    public static HttpRequest buildMainTabRequest() {
        String query = "type=maintab";
        return createRequest(BASE_DATA_HOST_V1 + query, query, query);
    }

    /**
     * 推荐页请求
     */
    public static HttpRequest buildRecommendRequest() {
        String query = "type=rec";
        return createRequest(BASE_DATA_HOST_V1 + query, query, query);
    }

    public static HttpRequest buildHotKeyRequest() {
        String query = "type=hotkey";
        return createRequest(BASE_DATA_HOST_V1 + query, query, query);

    }

    /**
     * 构建请求对象
     * 
     * @param url
     *            直接请求的URL地址，非POST参数请求
     * @param getQuery
     *            GET参数串，主要用于缓存键值key的生成
     * @param ttl
     *            缓存超时时间
     * @param max
     *            缓存最大存储条数
     * @param postQuery
     *            POST请求参数串
     */
    private static HttpRequest buildRequest(String url, String getQuery, int ttl,
            int max, String postQuery) {
        String gradeQuery;
        HttpRequest request = new HttpRequest();
        StringBuilder gradePart = new StringBuilder();
        if (null != url) {
            // Only a URL that ends with ? goes without a separator. The shown builders always
            // append a query after the ?, so they get &.
            if (!url.endsWith("?")) {
                gradePart.append("&");
            }
        }
        // Unset preferences give -1, so a default user yields grade=-1_-1; for example, sex 1 and
        // grade 3 give &grade=1_3.
        gradePart.append("grade=" + PrefUtils.getInt("global_sex", -1) + "_"
                + PrefUtils.getInt("global_grade", -1));
        // the grade part carries the leading "&" when one was added
        gradeQuery = gradePart.toString();

        url += gradeQuery;
        url = appendCommonParams(url);
        request.setUrl(url);
        if (!StringUtils.isEmpty(getQuery)) {
            // Adding the grade part to the key keeps cached responses apart for different sex and
            // grade settings, while the common parameters stay out of the key.
            getQuery += gradeQuery;
            request.setCacheKey(getQuery);
            request.setCacheTtl(ttl);
            request.setCacheMax(max);
        }

        if (!StringUtils.isEmpty(postQuery)) {
            postQuery += gradeQuery;
            request.setPostQuery(postQuery);
        }

        return request;
    }

    /**
     * 列表或者标签页请求
     * 
     * @param id
     *            标签id
     * @param pg
     *            页号
     * @param ps
     *            每页数量
     */
    public static HttpRequest buildListRequest2(int id, int pg, int ps) {
        // For id 5, page 1 and size 20 the query is type=list&id=5&pg=1&ps=20.
        String query = "type=list&";
        query += "id=" + id + "&";
        query += "pg=" + pg + "&";
        query += "ps=" + ps;
        return createRequest(BASE_DATA_HOST_V1 + query, query, query);

    }

    /**
     * 搜索请求
     */
    public static HttpRequest buildSearchRequest(String keyword) {
        StringBuilder query = new StringBuilder();
        query.append("type=search");
        try {
            // The keyword is passed through StringCodec first and then URL-encoded as UTF-8; if
            // encoding throws, the query is sent without a keyword.
            query.append("&keyword=").append(URLEncoder.encode(StringCodec.encode(keyword), "UTF-8") );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sQuery = query.toString();
        return createRequest(BASE_DATA_HOST_V1 + sQuery, sQuery, sQuery);
    }

    /**
     * 附加常用参数
     */
    public static String appendCommonParams(String url) {
        return url + getCommonParams();
    }

    /**
     * 获取常用参数
     */
    public static String getCommonParams() {
        if (commonParams == null) {
            commonParams = new StringBuilder();
            // Values read here are captured once, so later changes to these ScreenConfig fields do
            // not show up in the parameters.
            commonParams.append("&user=").append(ScreenConfig.DEVICE_ID);
            commonParams.append("&prod=").append(ScreenConfig.VERSION_NAME + ScreenConfig.UMENG_CHANNEL);
            commonParams.append("&versioncode=").append(ScreenConfig.VERSION);
            commonParams.append("&ver=1");
            if (!StringUtils.isEmpty(ScreenConfig.IMEI)) {
                commonParams.append("&imei=").append(ScreenConfig.IMEI);
            }
            commonParams.append("&sdkv=").append(Build.VERSION.SDK_INT);
        }

        String params = commonParams.toString();
        // This part is rebuilt on every call, so the android id and user id follow the current
        // preference and login state.
        boolean sendAndroidId =  PrefUtils.getBoolean("key_user_pricavy", false);
        if (sendAndroidId) {
            params += "&androidid=" + ScreenConfig.ANDROID_ID;
        }

        if (UserManager.getInstance().getCurrentUser() != null) {
            params += "&userid=" + UserManager.getInstance().getCurrentUser().getUid();
        }
        params += "&protect=1";

        return params;
    }

    /**
     * 构建获取列表的Get请求链接
     */
    public static HttpRequest buildListRequest(int id, int pg, int ps) {
        return buildListRequest2(id, pg, ps);
    }

    /**
     * 搜索请求
     * 
     * @param category
     *            资源类型
     */
    public static HttpRequest buildTypedSearchRequest(String keyword, int category,
            int page, int pagesize) {
        StringBuilder query = new StringBuilder();
        query.append("type=search");
        try {
            query.append("&keyword=").append(URLEncoder.encode(StringCodec.encode(keyword), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        query.append("&restype=").append(category);
        query.append("&pg=").append(page);
        query.append("&ps=").append(pagesize);
        String sQuery = query.toString();
        return createRequest(BASE_DATA_HOST_V1 + sQuery, sQuery, sQuery);
    }

}
