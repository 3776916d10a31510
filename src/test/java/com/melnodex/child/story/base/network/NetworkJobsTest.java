/*
 * Runs the app's network jobs end to end through the StubServer proxy: config fetch and apply,
 * list and search pages parsed by Gson into beans, a third-party login, the device VIP lookup, and
 * requests made while the server is unreachable. Results arrive either through EventBus, caught by
 * Recorder, or through asyncGet callbacks, caught by Call. Both become plain waits with
 * TestSupport.await, which keeps running the main looper where the results are posted.
 */
package com.melnodex.child.story.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.event.GetConfigEvent;
import com.melnodex.child.story.messagemgr.event.UserEvents;
import com.melnodex.newstory.gson.bean.AudioCateListBean;
import com.melnodex.newstory.gson.bean.SearchResultBean;
import com.melnodex.newstory.ui.frg.audio.SearchResultFrgN;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    public static class Recorder {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(GetConfigEvent e) {
            events.add(e);
        }

        @Subscribe
        public void on(UserEvents.InfoChangedMsg e) {
            events.add(e);
        }

        /**
         * True once any recorded event is an instance of the type, subclasses included.
         */
        boolean got(Class<?> type) {
            for (Object e : events) {
                if (type.isInstance(e)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Collects one asyncGet's callbacks. */
    static class Call implements NetworkCallbacks.ResultCallback<JSONObject>, NetworkCallbacks.ResponseListener {
        JSONObject result;
        HttpError error;
        boolean failed;

        @Override public void onSuccess(JSONObject r) { result = r; }
        @Override public void onError() { failed = true; }
        @Override public void onResponse(HttpError e) { error = e; }

        /**
         * The wait ends on a result or on the HttpError from onResponse; onError alone does not
         * end it. On failure this returns null, and the caller reads failed and error.
         */
        JSONObject get(HttpRequest request) throws Exception {
            RequestFactory.createDetailRequest().asyncGet(request, this, this);
            TestSupport.await(() -> result != null || error != null);
            return result;
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // Also puts the proxy back after a test that called serverDown.
        TestSupport.server();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        // Unregisters so events from later tests do not land in this recorder.
        EventBus.getDefault().unregister(recorder);
    }

    @Test
    public void configIsFetchedAndApplied() throws Exception {
        DuoConfig.fetchConfig(true);
        // Waits for GetConfigEvent before reading the config objects. The expected values below
        // are those of the stub's config reply.
        TestSupport.await(() -> recorder.got(GetConfigEvent.class));
        assertEquals("20000001", DuoConfig.ABOUT_CONF.getQqGroup());
        assertTrue(DuoConfig.SHARE_CONF.isEnabled());
        assertTrue(DuoConfig.UPDATE_CONF.shouldShowUpdate());
        assertEquals("宝宝听故事", DuoConfig.SKIN_CONF.getWelcomeTitle().title);
        // The fetched config is also kept in preferences under DUO_CONFIG_JSON.
        assertNotNull(PrefUtils.getString("DUO_CONFIG_JSON"));
    }

    @Test
    public void listAndSearchPagesParseIntoBeans() throws Exception {
        // Each reply goes from JSONObject to a string and back through the app's Gson. The second
        // argument is the page: page 0 returns two items with hsamore 1, and page 1 reports
        // curpage 1 with hsamore 0, where the stub's list ends.
        AudioCateListBean first = GsonHelper.getGson().fromJson(
                new Call().get(ApiUrls.buildListRequest2(201, 0, 2)).toString(), AudioCateListBean.class);
        assertEquals(2, first.getList().size());
        assertEquals(1, first.getHsamore());
        assertEquals("宝宝爱唱歌", first.getList().get(0).getName());
        AudioCateListBean second = GsonHelper.getGson().fromJson(
                new Call().get(ApiUrls.buildListRequest2(201, 1, 2)).toString(), AudioCateListBean.class);
        assertEquals(1, second.getCurpage());
        assertEquals(0, second.getHsamore());

        SearchResultBean found = GsonHelper.getGson().fromJson(
                new Call().get(ApiUrls.buildSearchRequest("小星星")).toString(), SearchResultBean.class);
        assertEquals("小星星", found.getAudio().getList().get(0).getName());
        // A typed album search fills only the album section, with one album and hasMore true.
        // Audio stays null.
        SearchResultBean typed = GsonHelper.getGson().fromJson(
                new Call().get(ApiUrls.buildTypedSearchRequest("小", SearchResultFrgN.TYPE_COLL, 0, 1)).toString(), SearchResultBean.class);
        assertEquals(1, typed.getAlbum().getList().size());
        assertTrue(typed.getAlbum().getHasMore());
        assertNull(typed.getAudio());
    }

    @Test
    public void thirdPartyLoginRegistersTheUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DuoUser[] got = new DuoUser[1];
        UserManager.getInstance().loginThirdParty(activity, false, SHARE_MEDIA.WEIXIN, (user, error) -> got[0] = user);
        // Only a non-null user ends the wait, so a failed login shows up as await's timeout.
        TestSupport.await(() -> got[0] != null);
        assertTrue(got[0].getUid() >= 10001);
        assertTrue(recorder.got(UserEvents.InfoChangedMsg.class));
        // The logged-in user is saved as JSON under key_cur_user and parses back to the same uid.
        assertEquals(got[0].getUid(), DuoUser.parse(PrefUtils.getString("key_cur_user", "")).getUid());
    }

    @Test
    public void deviceVipIsFetched() throws Exception {
        UserManager.getInstance().setDeviceVip(UserManager.DEVICE_VIP_UNKNWON);
        UserManager.getInstance().fetchDeviceVip();
        // The wait ends once key_device_vip holds anything but the -1 default. The stub's reply
        // stores 0, which isDeviceVip reads as false.
        TestSupport.await(() -> PrefUtils.getInt("key_device_vip", -1) != -1);
        assertEquals(0, PrefUtils.getInt("key_device_vip", -1));
        assertFalse(UserManager.getInstance().isDeviceVip());
        assertTrue(recorder.got(UserEvents.InfoChangedMsg.class));
    }

    @Test
    public void anAbsentServerReachesTheErrorListenerAndCacheServesTheData() throws Exception {
        HttpRequest rec = ApiUrls.buildRecommendRequest();
        // Fetched while the stub is up, so a reply exists for the cached read at the end.
        assertNotNull(new Call().get(rec));

        TestSupport.serverDown();
        Call failing = new Call();
        // With the proxy port closed the request fails: there is no result, onError is called and
        // an HttpError is delivered.
        assertNull(failing.get(ApiUrls.buildHotKeyRequest()));
        assertTrue(failing.failed);
        assertNotNull(failing.error);

        final JSONObject[] cached = new JSONObject[1];
        // The server is still down, so data reaching onData here can only come from the earlier
        // recommend reply.
        RequestFactory.createDetailRequest().asyncGet(ApiUrls.buildRecommendRequest(),
                new NetworkCallbacks.EmptyDataCallback<JSONObject>() {
                    @Override
                    public void onData(JSONObject data) {
                        cached[0] = data;
                    }
                }, true, null, null);
        TestSupport.await(() -> cached[0] != null);
        assertTrue(cached[0].has("banner"));
    }
}
