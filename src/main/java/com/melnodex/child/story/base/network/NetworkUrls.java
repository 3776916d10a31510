/*
 * Builds the app's request descriptions. Each public method assembles a query string and passes it
 * to one of two builders. buildCachedRequest adds the user's sex and grade, the common parameters
 * and, when a cache key is given, cache expiry and retry settings; buildRequest posts a JSON
 * payload to the user server as encoded form fields. getCommonParams caches the device part of the
 * query on its first call, so ScreenConfig must be filled in before any request is built. A few
 * helpers return plain URL strings, and resolveRedirectUrl performs its request itself and returns
 * the response text.
 */
package com.melnodex.child.story.base.network;

import android.os.Build;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ViewStyle;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.util.codec.DataEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import core.android.common.util.StringUtils;
import lib.base.util.codec.ByteEncoder;
import lib.base.util.text.TextEncoder;

public class NetworkUrls {
    /**
     * DOMAIN and BASE_HOST are public and not final, but BASE_HOST and every URL built from it are
     * fixed when the class is initialised, so changing DOMAIN later changes none of them.
     */
    public static String DOMAIN = "bb.story-app.example";
    public static String BASE_HOST = "https://" + DOMAIN;

    private static String BB_URL = BASE_HOST + "/baby/bb.php?";
    private static String BB_V1_URL = BASE_HOST + "/baby/v1/bb.php?";
    public static String BASE_USER_SERVER = BASE_HOST + "/baby/usr/userv2.php";
    private static String FLOW_PKG_URL = BASE_HOST + "/baby/flowpkg.php?";

    /**
     * These are the defaults passed by requestCached; requestConfigFromHost and requestUserInfo
     * use their own expiry and retry values instead.
     */
    private static int CACHE_EXPIRE = 3600;
    private static int CACHE_RETRY_COUNT = 6;

    private static final String PAY_HOST = "http://pay.story-app.example";
    private static final String PAY_VIP_URL = PAY_HOST+ "/baby/pay/pay.php";
    private static final String GOODS_URL = PAY_HOST+"/baby/pay/goods.php";

    private static final String PHONE_APP_HOST = "http://bb.phone-app.example";
    private static final String PHONE_APP_HD_URL = PHONE_APP_HOST + "/baby/bbhd.php";

    public static final String BUY_VIP_WEB = "http://bb.story-app.example/baby/v1/pay/buyvip.php?";

    private static final String BASE_HD_URL = BASE_HOST + "/baby/bbhd.php";

    public static final String PRIVATE_POLICY = "http://www.story-app.example/baby/private_policy/listen.html";
    public static final String USER_AGREE = "http://www.story-app.example/baby/private_policy/listen_user_protocol.html";

    public static final String MUSIC_TO_ALBUM_URL = "https://musicalbum.phone-app.example/malbum/serv/createalbum.php?musicid=";

    private static final String MY_ALBUMS_URL = "https://musicalbum.phone-app.example/malbum/serv/myalbums.php?needstory=1";

    public static HttpRequest requestAppUpdate() {
        return requestUrl(BB_URL + "type=appupdate");
    }

    /**
     * Holds the device-level part of the common query once built; it is never rebuilt, so later
     * changes to ScreenConfig values are not reflected.
     */
    private static StringBuilder COMMON_PARAMS = null;

    /**
     * Synchronized so that two threads making the first call cannot both build or append to the
     * shared builder at the same time.
     */
    public static synchronized String getCommonParams() {

        if (COMMON_PARAMS == null) {
            COMMON_PARAMS = new StringBuilder();
            COMMON_PARAMS.append("&user=").append(ScreenConfig.DEVICE_ID);
            COMMON_PARAMS.append("&prod=").append(ScreenConfig.VERSION_NAME);
            COMMON_PARAMS.append("&corp=acme");
            COMMON_PARAMS.append("&source=").append(ScreenConfig.INSTALL_SOURCE);
            COMMON_PARAMS.append("&ver=1");
            if (!StringUtils.isEmpty(ScreenConfig.IMEI)) {
                COMMON_PARAMS.append("&imei=").append(ScreenConfig.IMEI);
            }
            COMMON_PARAMS.append("&sdkv=").append(Build.VERSION.SDK_INT);
        }

        // The per-call parts come after the cached prefix, so a privacy setting or a login change
        // takes effect on the next request.
        String params = COMMON_PARAMS.toString();
        boolean sendAndroidId = PrefUtils.getBoolean("key_user_pricavy", false);
        if (sendAndroidId) {
            params += "&androidid=" + ScreenConfig.ANDROID_ID;
        }
        // The current user is fetched twice; the uid appended is the one returned by the second
        // call.
        if (UserManager.getInstance().getCurrentUser() != null) {
            params += "&userid=" + UserManager.getInstance().getCurrentUser().getUid();
        }
        // protect=1 always ends the string, so every URL built through withCommonParams ends with
        // it.
        params += "&protect=1";

        return params;

    }


    /**
     * The cache key differs from requestHotKeys because this one has no interver, so the two
     * responses are cached separately.
     */
    public static HttpRequest requestHotKeysSimple() {
        StringBuilder sb = new StringBuilder();
        sb.append("type=gethotkey");
        return requestCached(BB_URL + sb.toString(), sb.toString(), sb.toString());
    }

    /**
     * The same string serves as the query, cache key and source URL, so each pid, page, size and
     * game flag combination gets its own cache entry.
     */
    public static HttpRequest requestVideoListShow(int pid, int page, int pagesize, boolean isGame) {
        StringBuilder sb = new StringBuilder();
        sb.append("type=getlistv2&act=show");
        if (isGame) {
            sb.append("&isgame=1");
        }
        sb.append("&pid=").append(pid);
        sb.append("&page=").append(page);
        sb.append("&pagesize=").append(pagesize);

        return requestCached(BB_URL + sb.toString(), sb.toString(), sb.toString());
    }

    /**
     * Returns null for a null or empty key, so callers must handle a missing request.
     */
    public static HttpRequest requestSearch(String searchkey, int page, int pagesize) {

        if (StringUtils.isEmpty(searchkey)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("type=searchv2");
        sb.append("&page=").append(page);
        sb.append("&pagesize=").append(pagesize);
        sb.append("&interver=6");
        sb.append("&keyword=");

        // The keyword is first transformed by TextEncoder and then URL-encoded, so the server
        // receives the encoded form and not the raw text.
        try {
            sb.append(URLEncoder.encode(TextEncoder.encode(searchkey), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return requestCached(BB_URL + sb.toString(), sb.toString(), sb.toString());

    }

    /**
     * An empty cache key means buildCachedRequest sets no cache key, expiry, retry count or source
     * URL, so these requests are not cached.
     */
    private static HttpRequest requestUrl(String url) {
        return requestCached(url, "", "");
    }

    /**
     * Passes the class defaults of 3600 expiry and 6 retries.
     */
    private static HttpRequest requestCached(String url, String cacheKey, String srcUrl) {
        return buildCachedRequest(url, cacheKey, CACHE_EXPIRE, CACHE_RETRY_COUNT, srcUrl);
    }

    public static HttpRequest requestConfig() {
        return requestConfigFromHost(BASE_HOST);
    }

    /**
     * Lets the config be fetched from another host while the cache key stays host-independent, so
     * a response from any host fills the same entry.
     */
    public static HttpRequest requestConfigFromHost(String host) {
        StringBuilder sb = new StringBuilder();
        sb.append("type=config");
        sb.append("&interver=3");
        String url = host + "/baby/v1/bb.php?";

        // The "_v2" suffix separates this cache entry from others with the same query; expiry is
        // 60 instead of 3600 and retries are 2 instead of 6.
        return buildCachedRequest(url + sb.toString(), sb.toString() + "_v2",
                1 * 60, 2, sb.toString());
    }

    public static HttpRequest requestHotKeys() {

        StringBuilder sb = new StringBuilder();
        sb.append("type=gethotkey");
        sb.append("&interver=5");
        return requestCached(BB_URL + sb.toString(), sb.toString(), sb.toString());
    }

    public static HttpRequest requestMainTab() {
        StringBuilder sb = new StringBuilder();
        sb.append("type=maintab");
        sb.append("&interver=2");
        return requestCached(BB_V1_URL + sb.toString(), sb.toString(),
                sb.toString());
    }

    /**
     * Maps the bean's request type to a query. For example, type 1 with rid 7, page 2 and size 20
     * gives "type=getlist&listid=7&interver=5&page=2&pagesize=20", before the grade suffix is
     * added. An unknown type yields only the interver, page and size fields.
     */
    public static HttpRequest requestBeanList(CommonBean bean, int page, int pageSize) {
        if (bean == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // Stays 5 for every type except 15, which sends 8.
        int request_interver = 5;
        switch (bean.mRequestType) {
            case 0:
            case 12:
                sb.append("type=getcate&cateid=").append(bean.mRid);
                break;
            case 1:
                sb.append("type=getlist&listid=").append(bean.mRid);
                break;
            case 5:
                sb.append("type=getlist&listid=15&hotsong=1");
                break;
            case 6:
                sb.append("type=getlist&listid=68&hotstory=1");
                break;
            case 3:
                sb.append("type=gethotkey");
                break;
            case 29:
            case 31:
            case 32:
            case 33:
                try {
                    sb.append("type=searchv2&searchtype=");
                    sb.append(searchTypeName(bean.mRequestType));
                    sb.append("&keyword=");
                    sb.append(URLEncoder.encode(TextEncoder.encode(bean.mSearchKey), "UTF-8"));
                } catch (Exception e) {
                    // the request goes out without the keyword
                }
                break;
            case 13:
                sb.append("type=getlist&collection=1");
                try {
                    sb.append("&sort=").append(URLEncoder.encode(bean.mSearchKey, "UTF-8"));
                } catch (Exception e) {
                }
                break;
            case 100:
                sb.append("type=getlistv2&pid=").append(bean.mRid);
                if (bean.mIsLeafCat) {
                    sb.append("&act=album");
                } else {
                    sb.append("&act=cat");
                }
                break;
            case 15:
                sb.append("type=getvideos&collectid=").append(bean.mRid);
                // Only collection ids above 9990000 carry the hasseq value taken from mSearchKey.
                if (bean.mRid > 9990000) {
                    try {
                        sb.append("&hasseq=").append(URLEncoder.encode(bean.mSearchKey, "UTF-8"));
                    } catch (Exception e) {
                    }
                }
                request_interver = 8;
                break;
            case 21:
                // The cartoon view style or rid 26 selects the getlistv2 home listing; any other
                // bean falls back to the navigation query.
                if (bean.mViewStyle == ViewStyle.CARTOON.getStyle() || bean.mRid == 26) {
                    sb.append("type=getlistv2&act=home&pid=");
                } else {
                    sb.append("type=getnav&parentType=");
                }
                sb.append(bean.mRid);
                break;
            case 26:
                sb.append("type=getnav&parentType=").append(bean.mRid);
                break;
            case 18:
                sb.append("type=getpicturelist&collectid=");
                sb.append(bean.mRid);
                break;
            case 19:
                sb.append("type=getpicturestory&rid=");
                sb.append(bean.mRid);
                break;
            default:
                break;
        }
        // These three fields are appended for every type, including types that matched no case.
        sb.append("&interver=" + request_interver);
        sb.append("&page=").append(page);
        sb.append("&pagesize=").append(pageSize);

        return requestCached(BB_URL + sb.toString(), sb.toString(), sb.toString());
    }

    /**
     * Maps the search request types to the searchtype value; 33 and any other type fall to
     * "search".
     */
    private static String searchTypeName(int requestType) {
        String suffix = "";
        switch (requestType) {
            case 29:
                suffix = "hotkey";
                break;
            case 32:
                suffix = "input";
                break;
            case 31:
                suffix = "history";
                break;
            default:
                suffix = "search";
                break;
        }
        return suffix;
    }

    /**
     * This base URL has no "?", so the query starts with one; buildCachedRequest then sees no
     * trailing "?" and appends "&grade=".
     */
    public static HttpRequest requestNav(int parentType) {
        StringBuilder sb = new StringBuilder();
        sb.append("?act=getnav");
        sb.append("&parentType=" + parentType);
        return requestCached(PHONE_APP_HD_URL + sb.toString(), sb.toString(), sb.toString());
    }

    /**
     * Here the full URL, host included, is used as the cache key and source URL, unlike most
     * methods, which use only the query.
     */
    public static HttpRequest requestQuitAd() {
        StringBuilder sb = new StringBuilder();
        sb.append(BB_URL);
        sb.append("type=quitad");
        return requestCached(sb.toString(), sb.toString(), sb.toString());
    }

    public static HttpRequest requestVideo() {
        StringBuilder sb = new StringBuilder();
        sb.append("?act=getvideo");
        return requestCached(BASE_HD_URL + sb.toString(), sb.toString(), sb.toString());
    }

    /**
     * The signed-in user's own profile goes uncached, so it is always fresh. Other users' profiles
     * are cached with expiry 60 and 20 retries.
     */
    public static HttpRequest requestUserInfo(long uid) {
        StringBuilder sb = new StringBuilder();
        sb.append("?act=getinfo");
        sb.append("&uid=").append(uid);
        boolean isNow = false;
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null && user.getUid() == uid) {
            isNow = true;
        }
        if (isNow) {
            return requestUrl(BASE_USER_SERVER + sb.toString());
        } else {
            return buildCachedRequest(BASE_USER_SERVER + sb.toString(), sb.toString(), 60, 20, sb.toString());
        }
    }

    /**
     * Returns null for a null user or when building the JSON or request throws. The platform is
     * sent only when one is set.
     */
    public static HttpRequest registerUser(DuoUser user) {
        if (user == null) {
            return null;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("openId", user.getOpenId());
        map.put("unionId", user.getUnionId());
        map.put("did", ScreenConfig.ANDROID_ID);
        if (!StringUtils.isEmpty(ScreenConfig.IMEI)) {
            map.put("imei", ScreenConfig.IMEI);
        }

        map.put("name", user.getName());
        map.put("icon", user.getIcon());
        map.put("umid", user.getUmId());

        if (user.getPlatform() != null) {
            map.put("platform", user.getPlatform().toString());
        }

        // The common parameters go on the URL, while user fields travel in the encoded data field.
        try {
            JSONObject jsonObject = new JSONObject(map);
            return buildRequest(withCommonParams(BASE_USER_SERVER + "?action=reg"), "reg", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getCommonParams begins with "&", so the URL must already contain "?" followed by at least
     * one parameter.
     */
    public static String withCommonParams(String url) {
        return url + getCommonParams();
    }

    // Posts the action name and the encoded JSON payload as form fields.
    private static HttpRequest buildRequest(String url, String action, String data) {
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("act", action));
        params.add(new BasicNameValuePair("data", DataEncoder.encode(data)));
        request.setParams(params);
        return request;
    }

    // Appends the user's sex/grade to the url, cache key and source url, unless the url names a grade.
    private static HttpRequest buildCachedRequest(String url, String cacheKey, int cache_expire, int retry_count, String srcUrl) {
        // A null url reaches the concatenation below unchanged.
        HttpRequest request = new HttpRequest();

        StringBuilder sb = new StringBuilder();

        // After a bare "?" the grade is the first parameter, so it takes no "&". For example, sex
        // 1 and grade 3 give "&grade=1_3", and unset preferences give "grade=-1_-1".
        if (url != null && !url.endsWith("?")) {
            sb.append("&");
        }
        sb.append("grade=");
        sb.append(PrefUtils.getInt("global_sex", -1));
        sb.append("_");
        sb.append(PrefUtils.getInt("global_grade", -1));
        // A url that carries its own grade (requestAlbumList) keeps it alone.
        if (url != null && url.contains("&grade=")) {
            // Only the exact text "&grade=" is detected, so requestAlbumList's explicit grade is
            // kept and no user grade is added.
            sb.setLength(0);
        }

        // The common parameters go on the URL only, so the cache key and source URL stay the same
        // across devices and users.
        request.setUrl(withCommonParams(url + sb.toString()));
        // Expiry and retry count are set only together with a cache key; uncached requests keep
        // HttpRequest's own values.
        if (!StringUtils.isEmpty(cacheKey)) {
            request.setCacheKey(cacheKey + sb.toString());
            request.setCacheExpire(cache_expire);
            request.setRetryCount(retry_count);
        }

        if (!StringUtils.isEmpty(srcUrl)) {
            request.setSrcUrl(srcUrl + sb.toString());
        }

        return request;
    }

    /**
     * Sends only the uid and device identifiers; returns null for a null user or on any failure
     * while building.
     */
    public static HttpRequest requestLogin(DuoUser user) {
        if (user == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", user.getUid());
        map.put("did", ScreenConfig.ANDROID_ID);
        if (!StringUtils.isEmpty(ScreenConfig.IMEI)) {
            map.put("imei", ScreenConfig.IMEI);
        }
        try {
            JSONObject jsonObject = new JSONObject(map);
            return buildRequest(withCommonParams(BASE_USER_SERVER + "?action=login"), "login", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registers a device id that is given by the caller rather than read from ScreenConfig.
     */
    public static HttpRequest registerDevice(String deviceId) {
        Map<String, Object> map = new HashMap<>();
        map.put("did", deviceId);

        try {
            JSONObject jsonObject = new JSONObject(map);
            return buildRequest(withCommonParams(BASE_USER_SERVER + "?action=dev"), "dev", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The action in the URL is "bind" while the posted act field is "bindvip".
     */
    public static HttpRequest requestBindVip(long uid, String deviceId) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("did", deviceId);

        try {
            JSONObject jsonObject = new JSONObject(map);
            return buildRequest(withCommonParams(BASE_USER_SERVER + "?action=bind"), "bindvip", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Goes through requestUrl, so it is uncached but still gets the grade suffix and common
     * parameters.
     */
    public static HttpRequest requestConsumeVip() {
        String did = ScreenConfig.ANDROID_ID;
        return requestUrl(BASE_HOST + "/baby/sharevip.php" + "?act=consume&did=" + did);
    }

    /**
     * Returns a bare URL string with no grade suffix and no common parameters.
     */
    public static String getPresentVipUrl(String partnerId) {
        return BASE_HOST + "/baby/pay/presentvip2.php?did="
                + ScreenConfig.ANDROID_ID + "&ddsrc=" + partnerId;
    }

    /**
     * The path and query, without the host, serve as the cache key.
     */
    public static HttpRequest requestCustomWxApp() {
        String url = "/baby/sharevip.php" + "?act=customwxapp";
        return requestCached(BASE_HOST + url, url, url);
    }

    /**
     * The device id is part of the cache key, so entries are per device.
     */
    public static HttpRequest requestCustomShare() {
        String did = ScreenConfig.ANDROID_ID;
        String url = "/baby/sharevip.php" + "?act=customshare&did=" + did;
        return requestCached(BASE_HOST + url, url, url);
    }

    /**
     * Bypasses both builders, so no grade suffix is added; the common parameters are appended
     * directly.
     */
    public static String resolveRedirectUrl(String oriUrl) {
        String url = BASE_HOST + "/baby/bb.php?type=geturl&redirect=1&oriurl=";
        // oriUrl must not be null, since its bytes are read directly and ByteEncoder receives the
        // full length.
        byte[] src = oriUrl.getBytes();
        byte[] data = ByteEncoder.encode(src, src.length);
        url += new String(data);
        url = url + getCommonParams();
        AppLog.debug("devtag", "!!!new url::" + url);
        // Performs the request here and returns its response string, unlike the other methods,
        // which return an HttpRequest for the caller to run.
        return HttpSession.getString(url);
    }

    /**
     * The caller's grade is sent as given, and the grade detection in buildCachedRequest prevents
     * the user's sex and grade from being added.
     */
    public static HttpRequest requestAlbumList(int page, String listId, String grade) {
        StringBuilder sb = new StringBuilder();
        sb.append("type=getlist");
        sb.append("&pagesize=30");
        sb.append("&page=" + page);
        sb.append("&listid=" + listId);
        sb.append("&grade=" + grade);
        sb.append("&hasseq=0");
        return requestCached(BB_URL + sb.toString(), sb.toString(), sb.toString());
    }

    public static HttpRequest requestCollectVideos(int page, String collectId) {
        StringBuilder sb = new StringBuilder();
        sb.append("type=getvideos");
        sb.append("&pagesize=30");
        sb.append("&page=" + page);
        sb.append("&collectid=" + collectId);
        sb.append("&hasseq=0");
        return requestCached(BB_URL + sb.toString(), sb.toString(), sb.toString());
    }

    /**
     * If encoding fails, the raw search text is appended unencoded.
     */
    public static HttpRequest requestSearchByType(String search, int page, String searchtype) {
        StringBuilder sb = new StringBuilder();
        try {
            search = URLEncoder.encode(search, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("?searchtype=" + searchtype);
        sb.append("&act=search");
        sb.append("&pagesize=50");
        sb.append("&page=" + page);
        sb.append("&keyword=" + search);
        return requestCached(BASE_HD_URL + sb.toString(), sb.toString(), sb.toString());
    }

    /**
     * The phone number and status are placed in the query as given and sent through requestUrl, so
     * the report is not cached.
     */
    public static HttpRequest requestReport(String phoneNumber, int status) {
        String androidId = ScreenConfig.ANDROID_ID;
        String url = "act=report"
                + "&phone=" + phoneNumber
                + "&status=" + status
                + "&did=" + androidId;
        return requestUrl(FLOW_PKG_URL + url);
    }

    public static HttpRequest requestDeleteWork(long rid) {
        return requestDeleteWorkOfType(101, rid);
    }

    public static HttpRequest requestDeleteVideoWork(long rid) {
        return requestDeleteWorkOfType(1001, rid);
    }

    /**
     * Returns null when nobody is signed in; the wrappers pass type 101 for works and 1001 for
     * video works.
     */
    public static HttpRequest requestDeleteWorkOfType(int rtype, long rid) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", user.getUid());
        map.put("rid", rid);
        map.put("type", rtype);

        try {
            JSONObject jsonObject = new JSONObject(map);
            return buildRequest(withCommonParams(BASE_USER_SERVER + "?action=delworks"), "delworks", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static HttpRequest requestUserVideoShare(int id) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        try {
            JSONObject jsonObject = new JSONObject(map);
            return buildRequest(withCommonParams(
                    BASE_USER_SERVER + "?action=uvideoshare"),
                    "uvideoshare", jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
