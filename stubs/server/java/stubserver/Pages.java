// Stand-in for the app's backend (not available here): the web pages the app opens in DuoWebViewFrg,
// as plain HTML. The user agreement and the privacy policy (NetworkUrls.USER_AGREE, PRIVATE_POLICY),
// and the share-for-VIP page (NetworkUrls.getPresentVipUrl) whose links call the app through its
// bridge, "melnodex://EVENT?data=<URL-encoded JSON>" as SchemeParser reads it: w2c_share (the
// catalogue's customshare content), w2c_open_webview (the user agreement) and w2c_receive_vip
// (which makes the app ask sharevip.php?act=consume, where Accounts applies the catalogue's rules).
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class Pages {

    static final String WWW_HOST = "www.story-app.example";
    static final String HTML = "<!DOCTYPE html>";
    private static final String AGREEMENT_PATH = "/baby/private_policy/listen_user_protocol.html";
    private static final String POLICY_PATH = "/baby/private_policy/listen.html";

    private Pages() {
    }

    /** The agreement or the policy on WWW_HOST; null for any other path. */
    static String policy(String path) {
        if (AGREEMENT_PATH.equals(path)) {
            return page("用户协议", "<p>使用本应用即表示你同意本协议。</p>");
        }
        if (POLICY_PATH.equals(path)) {
            return page("隐私政策", "<p>本应用只为提供服务收集设备标识，不向第三方出售。</p>");
        }
        return null;
    }

    /** /baby/pay/presentvip2.php: the share-for-VIP rules and the bridge's links. */
    static String presentVip(Catalog catalog) throws JSONException, UnsupportedEncodingException {
        JSONObject rules = catalog.data.getJSONObject("sharevip");
        JSONObject custom = catalog.data.getJSONObject("customshare");
        JSONObject share = new JSONObject().put("title", custom.getString("title"))
                .put("desc", custom.getString("content")).put("imgUrl", custom.getString("img"))
                .put("link", "http://bb.story-app.example/baby/pay/presentvip2.php").put("way", "wxf");
        JSONObject agreement = new JSONObject().put("title", "用户协议")
                .put("link", "http://" + WWW_HOST + AGREEMENT_PATH);
        return page("分享领VIP", "<p>分享给好友，每次领取" + rules.getInt("days") + "天VIP，最多"
                + rules.getInt("limit") + "次。</p>\n"
                + link("w2c_share", share, "分享给微信好友")
                + link("w2c_receive_vip", null, "领取VIP")
                + link("w2c_open_webview", agreement, "用户协议"));
    }

    private static String link(String event, JSONObject data, String text) throws UnsupportedEncodingException {
        String href = "melnodex://" + event + (data == null ? "" : "?data=" + URLEncoder.encode(data.toString(), "UTF-8"));
        return "<p><a href=\"" + href + "\">" + text + "</a></p>\n";
    }

    private static String page(String title, String body) {
        return HTML + "\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h1>"
                + title + "</h1>\n" + body + "</body></html>\n";
    }
}
