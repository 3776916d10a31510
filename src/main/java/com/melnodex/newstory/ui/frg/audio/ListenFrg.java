/*
 * Builds the listen screen's swipeable tabs from a tab list fetched with a URL-cached request.
 * When the response is missing or lists no tabs, a fixed set of five tabs is used. onCreate starts
 * the fetch. showTabs turns each tab into a RecommendFrg or NormalTabFrg, records tab positions
 * against ids in tabIds, and opens on the tab whose id onTabSelected last saved to preferences.
 * Between onStart and onStop it also switches tabs on NavEvents.SubTabMsg events.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestFactory;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.event.NavEvents;
import com.melnodex.child.story.ui.controller.AppExitController;
import com.melnodex.child.story.ui.frg.BaseSwipeTabFragment;
import com.melnodex.child.story.ui.frg.TabPage;
import com.melnodex.newstory.gson.bean.MainTabBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ListenFrg extends BaseSwipeTabFragment {
  // tab position -> tab id
  private SparseIntArray tabIds = new SparseIntArray();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = this.getArguments();
    // getArguments() is used without a null check, so the fragment must be created with arguments.
    int type = args.getInt("pagetype");
    loadTabs(type);
  }

  @Override
  protected boolean showTopBar() {
    return false;
  }

  @Override
  protected void onTabSelected(int position) {
    // tabIds.get returns 0 for a position it has no entry for, so 0 is what gets stored then.
    PrefUtils.putInt("key_last_close_home_id", tabIds.get(position));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_To_Sub_Tab(NavEvents.SubTabMsg msg) {
    int page = msg.getTabIndex();
    selectTab(page);
  }

  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  private void loadTabs(int type) {
    HttpRequest request = ApiUrls.buildMainTabRequest();
    // Both callbacks end in showTabs. onEmpty passes null so the default tabs are used.
    RequestFactory.createDetailRequest().getUrlCache(request, new NetworkCallbacks.DataCallback<JSONObject>() {
      @Override
      public void onData(JSONObject data) {
        showTabs(data, type);
      }

      @Override
      public void onEmpty() {
        showTabs(null, type);
      }
    });
  }

  private void showTabs(JSONObject json, int currentPageType) {
    List<MainTabBean.TabInfo> tabInfos = null;
    if (json != null) {
      MainTabBean bean = GsonHelper.getGson().fromJson(json.toString(), MainTabBean.class);
      tabInfos = bean.getList();
      // Hotkeys are handed to AppExitController only when a response was parsed; the defaults
      // carry none.
      AppExitController.getInstance(getActivity()).setHotkeys(bean.getHotkey());
    }

    if (tabInfos == null || tabInfos.size() == 0) {
      tabInfos = defaultTabs();
    }

    List<TabPage> tabPages = new ArrayList<>();

    int firstPageIndex = 0;
    // 0 is returned when nothing is stored. If no built tab has the stored id, firstPageIndex
    // stays 0 and the first tab opens.
    int tabIdLastCloseApp =
        PrefUtils.getInt("key_last_close_home_id", 0);
    for (MainTabBean.TabInfo info : tabInfos) {
      if (info == null) {
        continue;
      }
      Fragment fragment = createTabFragment(info);
      if (fragment != null) {
        // Checked before the page is added, so tabPages.size() is the index the page will get.
        // With duplicate ids, the last match wins.
        if (info.getId() == tabIdLastCloseApp) {
          firstPageIndex = tabPages.size();
        }
        // Keyed by position in tabPages, not in tabInfos, so skipped entries leave no gaps: a null
        // second entry makes the third tab position 1.
        tabIds.append(tabPages.size(), info.getId());
        tabPages.add(new TabPage(info.getName(), fragment));
      }
    }


    initTabs(tabPages, firstPageIndex);
  }


  private List<MainTabBean.TabInfo> defaultTabs() {
    List<MainTabBean.TabInfo> tabinfos = new ArrayList<MainTabBean.TabInfo>();
    MainTabBean.TabInfo tab;
    // Only the first default has the name createTabFragment maps to RecommendFrg; the other four
    // become NormalTabFrg.
    tab = new MainTabBean.TabInfo(45, 100, "推荐");
    tabinfos.add(tab);
    tab = new MainTabBean.TabInfo(43, 100, "儿歌");
    tabinfos.add(tab);
    tab = new MainTabBean.TabInfo(41, 100, "故事");
    tabinfos.add(tab);
    tab = new MainTabBean.TabInfo(44, 100, "英语");
    tabinfos.add(tab);
    tab = new MainTabBean.TabInfo(42, 100, "国学");
    tabinfos.add(tab);
    return tabinfos;
  }


  private Fragment createTabFragment(MainTabBean.TabInfo info) {
    if (info == null) {
      return null;
    }

    Fragment fragment;
    // Matched by exact name, so a tab is a RecommendFrg only when its name equals this literal.
    // Every other tab gets a NormalTabFrg with the same kind of arguments.
    if (TextUtils.equals("推荐", info.getName())) {
      fragment = new RecommendFrg();
      CommonBean cb = MainTabBean.TabInfo.toCommonBean(info);
      Bundle bundle = cb.toBundle();
      bundle.putBoolean("showstatus", false);
      fragment.setArguments(bundle);
      return fragment;
    }

    fragment = new NormalTabFrg();
    CommonBean cb = MainTabBean.TabInfo.toCommonBean(info);
    Bundle bundle = cb.toBundle();
    bundle.putBoolean("showstatus", false);
    fragment.setArguments(bundle);
    return fragment;
  }


}
