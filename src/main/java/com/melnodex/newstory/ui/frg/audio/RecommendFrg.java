/*
 * Shows the recommend page. A single request returns banners and category groups, and
 * parseResponse flattens them into one list of typed RecommendItem rows for a six-span grid. The
 * flattened list is kept in items so load can rebind it without another request, and a grade
 * change empties it and reloads. Tapping a group header opens AudioMoreFrg for that group. Any
 * other tapped row is handled as a category cell and opened in AudioHomeToVideoFrgN.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import core.audio.data.bean.recommend.RecommendItem;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.AudioCateListBean;
import com.melnodex.newstory.gson.bean.RecommendBean;
import com.melnodex.newstory.ui.adapter.audio.RecommendAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RecommendFrg extends LoadableFrg {
  public static final String TAG = RecommendFrg.class.getSimpleName();

  protected RecommendAdapter adapter;
  protected DuoRecycleView recyclerView;
  protected String defaultTitle = "";
  public boolean hasMore = true;
  private String cdnHost;
  private GridLayoutManager layoutManager;
  /**
   * Flattened rows from the last parsed response; null until then, and emptied on a grade change.
   */
  List<RecommendItem> items;
  /**
   * Appends items without clearing; load clears first. Returns STATE_CONTENT as the success status.
   */
  private int bindItems() {
    // The adapter receives the stored cdnHost before the rows so they are shown with the latest
    // host.
    adapter.setPicParam(cdnHost);
    adapter.addAll(items);
    return STATE_CONTENT;
  }

  @Override
  protected View createContentView(ViewGroup container) {
    View view =
        getInflater().inflate(R.layout.frg_recommend, container, false);
    recyclerView = (DuoRecycleView) findView(view, R.id.recycler);
    int spanCount = 6;
    layoutManager = new GridLayoutManager(getHostActivity(), spanCount);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new RecommendAdapter(getHostActivity());
    // mParentBean must be non-null here, even though the click handler checks it for null.
    adapter.setRootId(mParentBean.mRid);
    recyclerView.setAdapter(adapter);
    adapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
      @Override
      public void onItemClick(int position, View view) {
        RecommendItem item = adapter.getItems().get(position);
        int viewType = item.getViewType();

        // 12: category header, opens the full category list
        if (viewType == 12) {
          LoadableFrg fragment = new AudioMoreFrg();
          CommonBean cb = new CommonBean();
          cb.mFrPath = "rec_more";
          cb.mRootId = mParentBean == null ? 2 : mParentBean.mRid;
          // The header's group id and name become the new screen's mRid and mName.
          cb.mRid = item.getCateList().getId();
          cb.mName = item.getCateList().getName();

          Bundle bundle = cb.toBundle();
          ArrayList<Integer> idList = new ArrayList<>();
          // The list passed is empty, so AudioMoreFrg has no ids to drop and shows the whole
          // group.
          bundle.putIntegerArrayList(AudioMoreFrg.PARAM_SHOWED_IDS, idList);
          fragment.setArguments(bundle);
          NavigationUtils.add_frg_to_main(R.id.app_child_layout, fragment);
          return;
        }

        CommonBean cb = AudioCateBean.toCommonBean(item.getCate());
        cb.mFrPath = "rec_normal";
        // Root id is this tab's mRid, or 2 without a parent bean, the same rule the header path
        // uses.
        cb.mRootId = mParentBean == null ? 2 : mParentBean.mRid;
        Bundle bundle = cb.toBundle();
        Fragment fragment = AudioHomeToVideoFrgN.newInstance(cb);
        bundle.putBoolean("showstatus", false);
        fragment.setArguments(bundle);
        NavigationUtils.add_frg_to_main(R.id.app_child_layout, fragment);
      }
    });
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_GradeChanged(SettingEvents.GradeChangedMsg msg) {
    // Emptied so load requests fresh data instead of rebinding the old grade's items.
    if (items != null) {
      items.clear();
    }
    if (adapter != null) {
      adapter.clear();
    }

    // LoadableFrg's isLoading and currentPage are reset so the reload starts from a fresh first
    // page.
    isLoading = false;
    currentPage = 0;
    reloadFirstPage();
  }
  @Override
  protected void load() {
    if (adapter != null) {
      adapter.clear();
    }

    // A non-empty items list is rebound as it is. Only when it is null or empty does LoadableFrg's
    // load run.
    if (items != null && items.size() > 0) {
      bindItems();
      return;
    }
    super.load();
  }

  protected void reloadFirstPage() {
    setState(STATE_LOADING);
    load();
  }

  @Override
  protected HttpRequest createRequest(boolean isfirstpage) {
    // The same request is built whatever isfirstpage is, so every load asks for the whole page at
    // once.
    return ApiUrls.buildRecommendRequest();
  }

  @Override
  protected int parseResponse(JSONObject json, boolean isfirstpage) {
    if (json == null) {
      return onRequestFailed();
    }

    RecommendBean bean = GsonHelper.getGson().fromJson(json.toString(), RecommendBean.class);
    // Returns STATE_EMPTY only when both banners and categories are missing. If filtering then empties the
    // banners, a response with no categories still binds an empty list.
    if (bean == null
        || ((bean.getBanner() == null || bean.getBanner().size() == 0) && (bean.getList() == null || bean.getList()
            .size() == 0))) {
      return STATE_EMPTY;
    }

    // Set from the response before any rows are built; bindItems sets it again from cdnHost.
    adapter.setPicParam(bean.getCdnhost());

    // Flatten into view items: 11 banner, 12 category header, 13/14 grid cells
    List<RecommendItem> recommendItems = new ArrayList<>();
    // Only the filtered banners are shown, all together in one type-11 row ahead of the groups.
    if (bean.getFilterdBanner() != null && bean.getFilterdBanner().size() > 0) {
      RecommendItem item = new RecommendItem(11);
      item.setBanners(bean.getFilterdBanner());
      recommendItems.add(item);
    }

    List<AudioCateListBean> cates = bean.getList();
    if (cates != null && cates.size() > 0) {
      for (AudioCateListBean cate : cates) {
        RecommendItem item = new RecommendItem(12);
        item.setCateList(cate);
        recommendItems.add(item);

        List<AudioCateBean> list = cate.getList();
        if (list != null && list.size() > 0) {
          int viewType;
          // Any colnum other than 3 gives type-14 cells, but row ends below still follow the
          // group's own colnum.
          if (cate.getColnum() == 3) {
            viewType = 13;
          } else {
            viewType = 14;
          }
          for (int cellCount = 0; cellCount < list.size(); ) {
            AudioCateBean audioCateBean = list.get(cellCount);
            item = new RecommendItem(viewType);
            item.setCate(audioCateBean);
            cellCount++;
            // mark the last cell of each row
            if (cellCount % cate.getColnum() == 0) {
              item.setRowEnd(true);
            }
            recommendItems.add(item);
          }

        }
      }
    }

    cdnHost = bean.getCdnhost();
    // Kept so load can rebind without a new request.
    items = recommendItems;
    return bindItems();
  }

  @Override
  protected boolean hasTitleBar() {
    return false;
  }

  @Override
  protected boolean enablePullRefresh() {
    return false;
  }
}
