/*
 * Wraps the Umeng SDK for analytics events and social sharing. A static block registers the WeChat
 * and QQ app credentials when the class loads, and preInitUmeng and initUmeng each resolve the
 * channel through getChannel. Sharing takes one of three routes. shareWithConfig shares the fixed
 * landing page, either with remotely fetched copy or with built-in copy. shareBean builds a mini
 * program page path for audio, video or short video and hands it to shareMiniProgram. shareWebLink
 * shares any URL, either directly or through a platform picker. Each share attaches a
 * ShareCallback that logs the outcome under "share_action", using the caller's param as the label
 * prefix.
 */
package com.melnodex.child.story.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.base.network.RequestFactory;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.util.AppInfo;
import com.melnodex.child.story.util.PlatformId;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import lib.common.channel.ChannelReader;
import core.android.common.util.JsonUtil;
import core.android.common.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareHelper {

    private static final String UMENG_TAG = "UMENG";

    /**
     * One hour in milliseconds (3600 × 1000). setSessionTimeout passes it to
     * setSessionContinueMillis.
     */
    private static final int SESSION_TIMEOUT_MILLIS = 3600000;

    /**
     * Fixed landing page used by both shareWebPage and shareRemoteContent, whatever copy the
     * server returns.
     */
    private static final String SHARE_URL = "http://main.example/share/caige/logredirect.php?action=erge&key=ergevip&param=maintab";
    private static final String SHARE_TEXT = "最好的儿童类app，免费儿歌、故事、动画、三字经、胎教、绘本资源，一点就播，装一个给宝贝用哦";
    /**
     * shareType values for shareBean's switch. Any other value leaves path and restype empty, but
     * the mini program share still goes out.
     */
    public static final int TYPE_SHARE_SVIDEO = 1;
    public static final int TYPE_SHARE_VIDEO = 2;
    public static final int TYPE_SHARE_AUDIO = 3;

    static {
        // Runs once, when the class is first used, so the credentials are set before any
        // ShareAction built here.
        PlatformConfig.setWeixin(PlatformId.WeiXin.AppId, PlatformId.WeiXin.AppSecret);
        PlatformConfig.setQQZone(PlatformId.QQ.AppId, PlatformId.QQ.AppSecret);
    }

    public static void initUmeng() {
        // Calls getChannel again, so the channel file is read once more and ACTIVE_UMENG_CHANNEL
        // is refreshed whenever a channel is found.
        UMConfigure.init(App.getContext(), ScreenConfig.UMENG_KEY, getChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, "");
        // umeng
        UMShareAPI.get(App.getContext());
        // 关闭app运行状态log
        UMConfigure.setLogEnabled(false);
    }

    public static void preInitUmeng() {
        UMConfigure.preInit(App.getContext(), ScreenConfig.UMENG_KEY, getChannel());
    }

    private static void shareWebPage(Activity activity, SHARE_MEDIA type, String param) {
        UMImage img = new UMImage(activity, R.drawable.app_logo);
        img.setTitle(SHARE_TEXT);
        // Only WeChat Moments gets the long promotional text as its title; every other platform
        // gets the app name.
        String title = type == SHARE_MEDIA.WEIXIN_CIRCLE ? SHARE_TEXT : AppInfo.APP_NAME;
        UMWeb web = new UMWeb(SHARE_URL);
        web.setTitle(title);
        web.setThumb(img);
        new ShareAction(activity).setPlatform(type)
                .withMedia(web)
                .withText(SHARE_TEXT)
                .setCallback(new ShareCallback(0, param))
                .share();
        // Logged as soon as the share is launched, before its result; ShareCallback later logs the
        // outcome with a suffix.
        logEventWithParam("share_action", param);
    }

    public static void setSessionTimeout(Context context) {
        MobclickAgent.setSessionContinueMillis(SESSION_TIMEOUT_MILLIS);
    }

    private static String getChannel() {
        // When a non-empty channel is read, it is also stored in
        // ScreenConfig.ACTIVE_UMENG_CHANNEL. Otherwise the default channel is returned and that
        // field is left as it was.
        String channel = ChannelReader.getInstance().readChannel(App.getContext());
        if (!TextUtils.isEmpty(channel)) {
            ScreenConfig.ACTIVE_UMENG_CHANNEL = channel;
        } else {
            channel = ScreenConfig.getDefaultChannel();
        }
        return channel;
    }

    /**
     * A null extra is replaced by a copy of bean, so pid then equals bean's rid. For example, a Melnodex
     * item with rid 5 gives "/pages/videos/videos?type=share&pid=5&restype=melnodex&rid=5". Other
     * sources carry vid plus the encoded play URL.
     */
    private static String buildVideoPath(CommonBean bean, CommonBean extra) {
        // A null bean gives an empty page path, and that path is still passed on to
        // shareMiniProgram.
        if (bean == null) {
            return "";
        }
        String url = "";
        StringBuilder sb = new StringBuilder();
        if (extra == null) {
            extra = CommonBean.copy(bean);
        }
        sb.append("/pages/videos/videos?type=share");
        sb.append("&pid=").append(extra.mRid);

        if (bean.mResType == SourceType.Melnodex) {
            sb.append("&restype=melnodex");
            sb.append("&rid=").append(bean.mRid);
        } else {
            sb.append("&restype=").append(bean.mResType);
            sb.append("&vid=").append(bean.mRid);
            try {
                // The play URL is encoded so its own '?' and '&' stay inside the single playkey
                // value. If encoding throws, playkey is left empty.
                url = URLEncoder.encode(bean.getVideoUrl(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append("&playkey=").append(url);
        }
        return sb.toString();
    }


    /**
     * 小视频页面链接
     */
    private static String buildSvideoPath(int vid) {
        // For example, vid 42 gives "/pages/svideolist/svideolist?vid=42".
        return "/pages/svideolist/svideolist?vid=" + vid;
    }

    public static void shareBean(Activity activity, CommonBean bean, CommonBean extra, String param, int shareType) {
        if (bean == null) {
            return;
        }
        // The description, when present, replaces the name in the mini program title and in the
        // analytics event.
        String name = bean.mName;
        if (!StringUtils.isEmpty(bean.mDesc)) {
            name = bean.mDesc;
        }
        String path = "";
        String restype = "";
        HttpRequest request = null;
        switch (shareType) {
            case TYPE_SHARE_AUDIO:
                path = buildAudioPath(bean, extra);
                restype = "audio";
                break;
            case TYPE_SHARE_VIDEO:
                path = buildVideoPath(bean, extra);
                restype = "video";
                break;
            case TYPE_SHARE_SVIDEO:
                restype = "svideo";
                path = buildSvideoPath(bean.mRid);
                // Only short videos get a server-side share report. The request is built here and
                // sent after the share is launched.
                request = NetworkUrls.requestUserVideoShare(bean.mRid);
                break;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", restype);
        map.put("name", name);
        // Counts every bean share under "share_weixin", tagged with the content kind and the
        // chosen title.
        MobclickAgent.onEvent(App.getContext(), "share_weixin", map);
        shareMiniProgram(activity, param, bean.mImgUrl, name, path);
        if (request != null) {
            // Fire-and-forget post: no callbacks are given, so the result of the report is not
            // observed.
            RequestFactory.createDetailRequest().asyncPost(request, null, false, null, null, true, false);
        }
    }

    public static void logUmengEvent(String eventId) {
        AppLog.d(UMENG_TAG, "UMeng Event: " + eventId);
        MobclickAgent.onEvent(App.getContext(), eventId);
    }

    /**
     * Does nothing for a null activity. When remote share config is enabled, the share waits for
     * the request to finish.
     */
    public static void shareWithConfig(final Activity activity, final SHARE_MEDIA mediaType, final String param) {
        if (activity == null) {
            return;
        }
        if (DuoConfig.SHARE_CONF.isEnabled()) {
            RequestFactory.createCommonRequest()
                    .asyncGet(NetworkUrls.requestCustomShare(), new NetworkCallbacks.EmptyDataCallback<JSONObject>() {
                        @Override
                        public void onData(JSONObject jsonObject) {
                            // The data callback and the success callback below both hand the JSON
                            // to shareRemoteContent.
                            shareRemoteContent(jsonObject, activity, mediaType, param);
                        }
                    }, true, new NetworkCallbacks.EmptyResultCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            shareRemoteContent(response, activity, mediaType, param);
                        }
                    }, new NetworkCallbacks.ResponseListener() {
                        @Override
                        public void onResponse(HttpError error) {
                            // On a network or server error, the share still goes out with the
                            // built-in text and logo.
                            shareWebPage(activity, mediaType, param);
                        }
                    });
        } else {
            shareWebPage(activity, mediaType, param);
        }
    }

    private static void shareRemoteContent(JSONObject response, Activity activity, SHARE_MEDIA mediaType, String param) {
        // Each field has its own fallback: missing content uses SHARE_TEXT, an empty img uses the
        // app logo, and a missing title uses the app name.
        String content = JsonUtil.getString(response, "content", SHARE_TEXT);
        String img = JsonUtil.getString(response, "img", "");
        UMImage umimg = StringUtils.isEmpty(img) ? new UMImage(activity, R.drawable.app_logo)
                : new UMImage(activity, img);
        String title = JsonUtil.getString(response, "title", AppInfo.APP_NAME);
        UMWeb web = new UMWeb(SHARE_URL);
        web.setTitle(title);
        web.setThumb(umimg);
        new ShareAction(activity).setPlatform(mediaType)
                .withMedia(web)
                .withText(content)
                .setCallback(new ShareCallback(0, param))
                .share();
        logEventWithParam("share_action", param);
    }

    /**
     * As with videos, a null extra makes pid the bean's own rid. The name, artist and play URL are
     * encoded into their values; url stays empty if encoding throws.
     */
    private static String buildAudioPath(CommonBean bean, CommonBean extra) {
        // Copying the bean makes pid equal rid, so rid 7 gives
        // "...&rid=7&name=...&artist=...&pid=7&url=...".
        if (extra == null) {
            extra = CommonBean.copy(bean);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/pages/audios/audios?type=share")
                .append("&rid=").append(bean.mRid)
                .append("&name=").append(Uri.encode(bean.mName))
                .append("&artist=").append(Uri.encode(bean.mArtist))
                .append("&pid=").append(extra.mRid);
        String url = "";
        try {
            // Unlike in buildVideoPath, the play URL comes from getPlayUrl, not getVideoUrl.
            url = URLEncoder.encode(bean.getPlayUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&url=").append(url);
        return sb.toString();
    }

    /**
     * Always shares a WeChat mini program to a friend. path becomes the page path inside the
     * mini program, and an empty imgUrl uses the fixed cover image.
     */
    private static void shareMiniProgram(final Activity activity, String param, String imgUrl, String name, String path) {
        AppLog.log(UMENG_TAG, "分享的地址是 ：" + path);
        // Web page URL given to UMMin, which the SDK uses as the mini program's web page link.
        String url = "http://musicalbum.example/baby/ergeshare/index.htm?ddvid=343685006";
        UMMin umMin = new UMMin(url);
        umMin.setTitle(name);
        umMin.setPath(path);
        // setUserName takes the mini program's original ID, which tells WeChat which mini program
        // to open.
        umMin.setUserName("MINI_PROGRAM_ORIGINAL_ID");
        UMImage img = null;
        if (StringUtils.isEmpty(imgUrl)) {
            img = new UMImage(activity, "http://cdn.example/bama/mp/share_cover2.jpg");
        } else {
            img = new UMImage(activity, imgUrl);
        }
        // Quality-based compression is used for the mini program cover thumbnail.
        img.compressStyle = UMImage.CompressStyle.QUALITY;
        umMin.setThumb(img);
        // Platform 1 is passed to the callback, as opposed to 0 for the web page shares.
        new ShareAction(activity)
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new ShareCallback(1, param))
                .share();
    }

    public static void logCollectionClick(String from) {
        // Counts clicks on collections under "coll_click", labelled with where the click came
        // from.
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
        MobclickAgent.onEvent(App.getContext(), "coll_click", map);
    }


    public static void shareWebLink(Activity activity, String title, String desc, String imgUrl,
                                    String url, String param, int shareType, SHARE_MEDIA platform) {
        if (activity == null) {
            return;
        }
        // When building the image from imgUrl throws, img stays null and the link is shared
        // without a thumbnail.
        com.umeng.socialize.media.UMImage img = null;
        if (StringUtils.isEmpty(imgUrl)) {
            img = new UMImage(activity, R.drawable.app_logo);
        } else {
            try {
                img = new UMImage(activity, imgUrl);
                // Only a remote image gets the title; the fallback logo image is left untitled.
                img.setTitle(title);
            } catch (Exception e) {
                img = null;
            }
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desc);
        if (img != null) {
            web.setThumb(img);
        }

        ShareAction act = new ShareAction(activity);
        act.setCallback(new ShareCallback(shareType, param));
        act.withMedia(web);
        // A null platform opens the SDK's share panel limited to QQ, QZone, WeChat and Moments.
        // Otherwise the link is shared straight to the given platform.
        if (platform == null) {
            act.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
            act.open();
        } else {
            act.setPlatform(platform);
            act.share();
        }
        // Logged when the share is launched, whichever branch was taken.
        logEventWithParam("share_action", param);
    }

    public static void forwardActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        // Passes the activity result on to the share SDK so it can complete platform logins and
        // shares that return through onActivityResult.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    public static void logException(String tag, Exception e) {
        StringWriter sw = new StringWriter();
        // The stack trace is appended straight after the tag, with no separator, and handed to
        // logMessage.
        e.printStackTrace(new PrintWriter(sw));
        logMessage(tag + sw.toString());
    }

    public static void logEventWithParam(String eventId, String label) {
        // Catching Throwable keeps an analytics failure from ever reaching the share code that
        // called this.
        try {
            AppLog.d(UMENG_TAG, "UMeng Event: " + eventId + " - " + label);
            MobclickAgent.onEvent(App.getContext(), eventId, label);
        } catch (Throwable e) {

        }
    }

    public static void logMessage(String message) {
    }

    /**
     * Turns each share outcome into a "share_action" label made of the caller's param plus a
     * suffix. For example, param "home" becomes "home_suc", "home_cancel" or "home_err_" followed
     * by the error message.
     */
    private static class ShareCallback implements UMShareListener {

        private int shareType;
        private String eventKey;

        public ShareCallback(int shareType, String param) {
            this.shareType = shareType;
            this.eventKey = param;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The outcome is logged under the same event ID as the launch, so launches and results
            // can be compared by label.
            logEventWithParam("share_action", this.eventKey + "_suc");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            logEventWithParam("share_action", this.eventKey + "_err_" + (t == null ? "" : t.getMessage()));
            // A toast saying WeChat isn't installed appears only when the platform's name is
            // "WEIXIN" and the error message contains "2008". Any other error is only logged.
            if (TextUtils.equals("WEIXIN", platform.toString())) {
                if (t != null && t.getMessage() != null && t.getMessage().contains("2008")) {
                    ToastUtils.show("您还没有安装微信，无法分享给好友哦");
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            logEventWithParam("share_action", this.eventKey + "_cancel");
        }
    }
}
