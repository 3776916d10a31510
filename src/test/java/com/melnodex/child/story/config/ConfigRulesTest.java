/*
 * Checks the config parsers' rules on small JSON literals, in the relaxed form org.json accepts
 * (bare keys, single quotes). The update and channel rules compare against ScreenConfig.VERSION
 * and ScreenConfig.UMENG_CHANNEL, so setUp pins them to 100 and official before every test.
 */
package com.melnodex.child.story.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.story.ScreenConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    @Before
    public void setUp() {
        // These are static and shared, so they are set again for each test;
        // forceLevelsAndEmptyChannel clears the channel.
        ScreenConfig.VERSION = 100;
        ScreenConfig.UMENG_CHANNEL = "official";
    }

    private static UpdateConfig update(String json) throws Exception {
        UpdateConfig config = new UpdateConfig();
        config.parseJson(new JSONObject(json));
        return config;
    }

    @Test
    public void updatePromptFollowsVersionRangeIgnoreAndChannels() throws Exception {
        // VERSION is 100, so onlinever 101 is newer and prompts while 100 does not. Startver 101
        // lies above this build and endver 99 below it, so both exclude it. A pipe-separated
        // blacklist naming official blocks it, and without enable nothing prompts.
        assertTrue(update("{enable:1, onlinever:101}").shouldShowUpdate());
        assertFalse("not newer", update("{enable:1, onlinever:100}").shouldShowUpdate());
        assertFalse("below start", update("{enable:1, onlinever:101, startver:101}").shouldShowUpdate());
        assertFalse("above end", update("{enable:1, onlinever:101, endver:99}").shouldShowUpdate());
        assertFalse("blacklisted channel", update("{enable:1, onlinever:101, blacklist:'a|official'}").shouldShowUpdate());
        assertFalse("check disabled", update("{onlinever:101}").shouldShowUpdate());
        // A whitelist replaces the blacklist and its enable flag.
        assertTrue(update("{onlinever:101, blacklist:'official', wlist:'x|official'}").shouldShowUpdate());
        // Enabled, but the whitelist does not name official, so there is no prompt.
        assertFalse(update("{enable:1, onlinever:101, wlist:'x|y'}").shouldShowUpdate());

        UpdateConfig ignored = update("{enable:1, onlinever:101}");
        // The ignore covers version 101 only; 102 below still prompts.
        ignored.ignoreCurrentVersion();
        assertFalse(ignored.shouldShowUpdate());
        assertTrue("a newer release prompts again", update("{enable:1, onlinever:102}").shouldShowUpdate());
    }

    @Test
    public void forceLevelsAndEmptyChannel() throws Exception {
        // Force 0 is optional, 1 is neither optional nor forced, and 2 is forced.
        assertTrue(update("{force:0}").isOptionalUpdate());
        assertFalse(update("{force:1}").isOptionalUpdate());
        assertFalse(update("{force:1}").isForceUpdate());
        assertTrue(update("{force:2}").isForceUpdate());

        ScreenConfig.UMENG_CHANNEL = "";
        ChannelBlacklistConfig channels = new ChannelBlacklistConfig();
        channels.parseJson(new JSONObject("{enable:1, blacklist:'a|b'}"));
        // An empty channel is allowed even by an enabled blacklist.
        assertTrue(channels.isAllowedChannel());
    }

    @Test
    public void parsersResetMissingKeysOrKeepWhatTheyDocument() throws Exception {
        AboutConfig about = new AboutConfig();
        about.setQq("123");
        // qq was set to 123, but the JSON lacks it and the parse puts back 10000002. Missing keys
        // fall back to defaults rather than keeping earlier values.
        about.parseJson(new JSONObject("{qqg:'555'}"));
        assertEquals("555", about.getQqGroup());
        assertEquals("10000002", about.getQq());
        assertEquals("feedback@mail.example", about.getFeedbackEmail());

        ServerConfig server = new ServerConfig();
        assertNull(server.getDuoCheck());
        server.parseJson(new JSONObject("{cdn1:'c1', timeout:500, duohost:'h', checktype:3}"));
        // The empty second parse keeps cdn1 and timeout from the first. It sets duohost and
        // duocheck to empty and checktype back to 1; duocheck is null only before any parse.
        server.parseJson(new JSONObject("{}"));
        assertEquals("c1", server.getCdn1Host());
        assertEquals(500, server.getTimeoutMs());
        assertEquals("", server.getDuoHost());
        assertEquals("", server.getDuoCheck());
        assertEquals(1, server.getCheckType());
        assertEquals("bj.bcebos.com", server.getBcsDomain());

        ShareConfig share = new ShareConfig();
        // customsdd 1 turns custom share on, but wxapp_enable 2 does not enable it.
        share.parseJson(new JSONObject("{customsdd:1, wxapp_enable:2}"));
        assertTrue(share.isCustomShare());
        assertFalse(share.isWxappEnabled());

        SkinConfig skin = new SkinConfig();
        skin.parseJson(new JSONObject("{weltitle:{title:'你好'}}"));
        // A weltitle without a title leaves the earlier one in place.
        skin.parseJson(new JSONObject("{weltitle:{}}"));
        assertEquals("a failed parse keeps the previous title", "你好", skin.getWelcomeTitle().title);
    }
}
