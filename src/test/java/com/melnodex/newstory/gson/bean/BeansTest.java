/*
 * Checks the JSON beans and their conversion into CommonBean: banner filtering, Gson parsing with
 * the CDN host, a Bundle round trip and ListParser paging. Beans are built directly or parsed from
 * lenient JSON with GsonHelper's Gson, converted with each bean's toCommonBean, then checked field
 * by field; no activity or network is involved.
 */
package com.melnodex.newstory.gson.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.gson.GsonHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void bannerFilterDropsUnknownTypesOnce() {
        List<RecommendBean.Banner> banners = new ArrayList<>(Arrays.asList(
                new RecommendBean.Banner(1, "a.png", "a", 1, 0),
                new RecommendBean.Banner(2, "b.png", "b", 7, 0),
                null,
                new RecommendBean.Banner(4, "d.png", "d", 3, 0)));
        RecommendBean bean = new RecommendBean("http://cdn.example/", banners, null);
        // The entry with fourth argument 7 and the null entry are dropped, leaving ids 1 and 4, so
        // index 1 is the banner with id 4.
        assertEquals(2, bean.getFilterdBanner().size());
        assertEquals(4, bean.getFilterdBanner().get(1).getId());

        bean.setBanner(new ArrayList<>(Arrays.asList(new RecommendBean.Banner(5, "", "", 9, 0))));
        // After setBanner the result has one entry: the replaced list comes back as it was set,
        // neither filtered again nor the earlier two-item result.
        assertEquals("filtering runs once per instance", 1, bean.getFilterdBanner().size());
    }

    @Test
    public void jsonBeansConvertWithTheCdnHost() {
        AudioListBean album = GsonHelper.getGson().fromJson("{id:7, cdnhost:'http://cdn.example/', hsamore:1,"
                + " list:[{id:71, method:1, name:'小星星', playcnt:12, duration:12.7, size:900, url:'audio/71.wav'}]}",
                AudioListBean.class);
        AudioBean track = album.getList().get(0);
        // The track's host has to be copied from the album before conversion, because the play URL
        // is the host followed by the track's url.
        track.setCdnhost(album.getCdnhost());
        CommonBean bean = AudioBean.toCommonBean(track);
        assertEquals(71, bean.mRid);
        assertEquals("小星星", bean.mName);
        // A duration of 12.7 s becomes 12000 ms: the fraction is dropped before it is scaled by
        // 1000.
        assertEquals(12000, bean.mDuration);
        assertEquals("http://cdn.example/audio/71.wav", bean.getPlayUrl());

        AudioCateBean cate = GsonHelper.getGson().fromJson(
                "{id:3, method:1, name:'故事', tracks:4, playcnt:5000000000, cdnpic:'pic/3.png', cdnhost:'http://cdn.example/'}",
                AudioCateBean.class);
        CommonBean cateBean = AudioCateBean.toCommonBean(cate);
        assertEquals("pic/3.png", cateBean.mImgUrl);
        assertEquals("http://cdn.example/", cateBean.cdnhost);
        // A play count of 5000000000 is beyond int range, so it must survive as a long.
        assertEquals(5000000000L, cateBean.mPlayCount);
        assertEquals(4, cateBean.mChildNum);
    }

    @Test
    public void bundleRoundTripKeepsWhatScreensReadBack() {
        CommonBean bean = AudioCateBean.toCommonBean(new AudioCateBean(3, 1, "故事", 4, 99, "pic/3.png"));
        bean.cdnhost = "http://cdn.example/";
        bean.mFrPath = "推荐";
        bean.mRootId = 45;
        CommonBean back = CommonBean.getBeanFmBundle(bean.toBundle());
        assertEquals(3, back.mRid);
        assertEquals(1, back.mRequestType);
        assertEquals("故事", back.mName);
        assertEquals("pic/3.png", back.mImgUrl);
        assertEquals("http://cdn.example/", back.cdnhost);
        assertEquals("推荐", back.mFrPath);
        assertEquals(45, back.mRootId);

        // The overload with a root id puts 8 in the bundle, and the bean's own mFrPath stays as it
        // was, so building a bundle does not change the bean.
        Bundle other = bean.toBundle("default", 8);
        assertEquals(8, CommonBean.getBeanFmBundle(other).mRootId);
        assertEquals("推荐", bean.mFrPath);
    }

    @Test
    public void pagesAppendAndTakeOverTheMoreFlag() throws Exception {
        ListParser<CommonBean> parser = new ListParser<>();
        DuoList<CommonBean> first = parser.parseList(new JSONObject(
                "{curpage:0, hsamore:1, list:[{id:1, name:'a'}, {id:2, name:'b'}]}"), "list", ParserFactory.create(), null, null);
        DuoList<CommonBean> second = parser.parseList(new JSONObject(
                "{curpage:1, hsamore:0, list:[{id:3, name:'c'}]}"), "list", ParserFactory.create(), null, null);
        // The first page reports more pages.
        assertTrue(first.HasMore());
        first.appendList(second);
        assertEquals(3, first.size());
        // Appending adds the second page's items and takes its page number 1 and its no-more flag,
        // so the list stops asking for more.
        assertEquals(1, first.getCurPage());
        assertFalse(first.HasMore());
        assertEquals("c", first.get(2).mName);
    }
}
