/*
 * Shows two tabs, built from SearchCollFrg and SearchAudioFrg, and fills the first page of both
 * from a single search request. loadResults sends the keyword, and updateResults passes the same
 * response body to each tab's search, where each subclass parses its own part. A network error
 * puts both tabs into the failed view. initTabs runs in onCreate, and the tab fragments copy
 * keyword, fromType and rootId at that point, so newInstance must set them first. Later searches
 * from SearchFrgN come through search, which stores the new values and fetches again.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestFactory;
import com.melnodex.child.story.ui.frg.BaseSwipeTabFragment;
import com.melnodex.child.story.ui.frg.TabPage;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.newstory.gson.bean.MainTabBean;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONObject;

/**
 * 搜索结果展示页
 */
public class SearchResultFrgN extends BaseSwipeTabFragment {
    /**
     * 下列分别为专辑、音频
     */
    public static final int TYPE_COLL = 1;
    /**
     * These values become each tab's type in SearchBaseFrg.newInstance and are sent with its paged
     * requests; only TYPE_COLL is tested there.
     */
    public static final int TYPE_AUDIO = 4;

    /**
     * Resolved when the fragment is constructed, using the application's resources rather than an
     * attached context.
     */
    private int selectedColor = App.getInstance().getResources().getColor(R.color.blue_color_new);
    private int normalColor = Color.parseColor("#7f91a7");
    private SearchCollFrg collFrg;
    private SearchAudioFrg audioFrg;
    private String keyword;
    private int fromType;
    private int rootId;

    private void loadResults() {
        // A null or empty keyword skips the request entirely.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // This request carries only the keyword, with no type or page. Each tab fetches its later
        // pages itself.
        HttpRequest request = ApiUrls.buildSearchRequest(keyword);
        RequestFactory.createDetailRequest().asyncGet(request,
                new NetworkCallbacks.EmptyResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A null body only shows a toast, and the tabs keep their current content.
                        if (data == null) {
                            ToastUtils.showToast("加载失败，请稍后重试");
                            return;
                        }
                        updateResults(data.toString());
                    }
                }, new NetworkCallbacks.ResponseListener() {
                    @Override
                    public void onResponse(HttpError error) {
                        ToastUtils.showToast("加载失败，请稍后重试");
                        showFailedViews();
                    }
                });
    }

    private List<MainTabBean.TabInfo> createTabInfos() {
        List<MainTabBean.TabInfo> tabs = new ArrayList<>();
        // List order is tab order, so index 0, the collection tab, is the one initTabs selects.
        tabs.add(new MainTabBean.TabInfo(0, TYPE_COLL, "专辑"));
        tabs.add(new MainTabBean.TabInfo(0, TYPE_AUDIO, "音频"));
        return tabs;
    }

    private void initTabs() {
        List<MainTabBean.TabInfo> tabs = createTabInfos();
        List<TabPage> tabPages = new ArrayList<>();
        Fragment fragment;
        for (MainTabBean.TabInfo tabInfo : tabs) {
            fragment = createTabFragment(tabInfo);
            // createTabFragment returns null only for a null TabInfo, and createTabInfos adds
            // none, so both tabs are added.
            if (fragment != null) {
                tabPages.add(new TabPage(tabInfo.getName(), fragment));
            }
        }
        setTabPages(tabPages, 0);
    }

    private void showFailedViews() {
        // Each tab is touched only if it was created.
        if (collFrg != null) {
            collFrg.showFailedView();
        }
        if (audioFrg != null) {
            audioFrg.showFailedView();
        }
    }

    @Override
    protected void loadData() {
        loadResults();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tabs are built here, before any view exists, so they capture the fields that newInstance
        // set.
        initTabs();
    }

    private void updateResults(String response) {
        // Both tabs receive the same raw string. Each one resets its paging, clears its rows and
        // parses only its own part.
        if (collFrg != null) {
            collFrg.search(keyword, response, fromType);
        }
        if (audioFrg != null) {
            audioFrg.search(keyword, response, fromType);
        }
    }

    public static SearchResultFrgN newInstance(String keyword, int fromType, int rootId) {
        SearchResultFrgN instance = new SearchResultFrgN();
        // Fields are assigned directly rather than through arguments, which is why initTabs can
        // read them in onCreate.
        instance.showTitleBar = false;
        instance.keyword = keyword;
        instance.fromType = fromType;
        instance.rootId = rootId;
        return instance;
    }

    /**
     * Tabs learn the new keyword and source only when updateResults passes them on. With an empty
     * keyword nothing is fetched, and the tabs keep their old state.
     */
    public void search(String keyword, int sourceType) {
        this.keyword = keyword;
        this.fromType = sourceType;
        loadResults();
    }

    private Fragment createTabFragment(MainTabBean.TabInfo tabInfo) {
        if (tabInfo == null) {
            return null;
        }
        // Any method other than TYPE_COLL builds the audio tab. The reference is kept for
        // updateResults and showFailedViews.
        if (tabInfo.getMethod() == TYPE_COLL) {
            collFrg = (SearchCollFrg) SearchBaseFrg.newInstance(keyword, TYPE_COLL, fromType, rootId);
            return collFrg;
        } else {
            audioFrg = (SearchAudioFrg) SearchBaseFrg.newInstance(keyword, TYPE_AUDIO, fromType, rootId);
            return audioFrg;
        }
    }

    @Override
    protected IPagerNavigator createNavigator(Context context) {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // With fewer than six titles adjust mode is turned on; with six or more, each title
        // instead gets 12dp of side padding. Two tabs are built here, so adjust mode applies.
        if (tabTitles.size() < 6) {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(normalColor);
                colorTransitionPagerTitleView.setSelectedColor(selectedColor);
                colorTransitionPagerTitleView.setText(tabTitles.get(index));
                if (tabTitles.size() >= 6) {
                    colorTransitionPagerTitleView.setPadding(DensityUtil.dip2px(12f), 0, DensityUtil.dip2px(12f), 0);
                }
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to that tab.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 14dp width set below, offset 4dp.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(DensityUtil.dip2px(14f));
                indicator.setYOffset(DensityUtil.dip2px(4f));
                indicator.setColors(selectedColor);
                return indicator;
            }
        });
        return commonNavigator;
    }

    @Override
    protected int getTabIcon(int pos) {
        return 0;
    }

    @Override
    protected void onTabSelected(int pos) {
    }
}
