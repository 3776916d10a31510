/*
 * Shows the "mine" tab: a list of the user's saved items, with a user panel header and a footer
 * holding logout and settings rows. load builds a fresh MineAdapter over favList and attaches it
 * to listView. In this class load is called on a ShowFrgMsg naming this class, not automatically.
 * Favorite, download and user events on the main thread either reload the adapter or refresh the
 * user panel. The subscription lasts from onCreate to onDestroy, so events also arrive while the
 * tab is hidden. Tapping a row opens CollActivity for request type 20 and otherwise an
 * AudioHomeFrg built from that item.
 */
package com.melnodex.child.story.ui.frg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import common.lib.callback.api.ResultFilter;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.event.DownloadEvents;
import com.melnodex.child.story.messagemgr.event.FavEvents;
import com.melnodex.child.story.messagemgr.event.NavEvents;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.messagemgr.event.UserEvents;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.CollActivity;
import com.melnodex.child.story.ui.adapter.MineAdapter;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.view.UserPanelView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineTabFrg extends LoadableFrg implements View.OnClickListener , AdapterView.OnItemClickListener
{
	private ListView listView = null;
	private MineAdapter mineAdapter;
	/**
	 * Backing list for the adapter; load clears it, and onItemClick replaces it with the adapter's
	 * current data.
	 */
	private DuoList<CommonBean> favList = new DuoList<CommonBean>();


	private ProgressDialog progressDialog;
	private View userPanel;

	private Fragment createFavFragment(CommonBean content) {
		if (content == null)
			return null;
		content.mRootId = 8;
		content.mFrPath = "fav";
		Bundle bundle = content.toBundle();
		Map<String, String> map = new HashMap();
		map.put("requestType", "" + content.mRequestType);
		map.put("version", "1.0.3.0");
		map.put("requestType_v", content.mRequestType + "_" + "1.0.3.0");
		MobclickAgent.onEvent(getSafeActivity(), "my_fav_old", map);
		switch (content.mRequestType) {
			default:
				return Fragment.instantiate(getSafeActivity(), AudioHomeFrg.class.getName(), bundle);
		}
	}
	/**
	 * The panel gets this fragment as its share listener, so the clicks it reports go to onClick,
	 * which handles the two WeChat ids. userPanel is set only here, and refresh, onResume and
	 * onHiddenChanged cast and use it, so createContentView must have run before them.
	 */
	private void addUserPanelHeader(View root) {
		userPanel = new UserPanelView(getSafeActivity());
		((UserPanelView) userPanel).setShareListener(this);
		listView.addHeaderView(userPanel);
	}

	/**
	 * Inflates the footer with listView as the layout parent and adds it below the rows. The
	 * logout row calls UserManager.logout, and the settings row posts NavFrgAltMsg for a
	 * subscriber elsewhere. Returns the logout row view.
	 */
	private View createFooter(ViewGroup container) {
		View footer = getInflater().inflate(R.layout.footer_mine_tab,
				container, false);
		listView.addFooterView(footer);

		View btn = footer.findViewById(R.id.logout_layout);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserManager.getInstance().logout(getSafeActivity());
			}
		});

		footer.findViewById(R.id.setting_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SettingEvents.NavFrgAltMsg());
			}
		});
		return btn;
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	@Override
	protected void updateStateViews() {
		// Hides stateView with INVISIBLE, which keeps its layout space, before the base class
		// updates the state views.
		stateView.setVisibility(View.INVISIBLE);
		super.updateStateViews();
	}

	@Override
	public void onClick(View v) {
		// Each WeChat target shares with its own config key and then logs a labeled share event.
		switch (v.getId()) {
			case R.id.weixin_firend:
				ShareHelper.shareWithConfig(getSafeActivity(), SHARE_MEDIA.WEIXIN, "erge_wx_maintab");
				ShareHelper.logEventWithParam("weixin_share","好友");
				break;
			case R.id.weixin_circle:
				ShareHelper.shareWithConfig(getSafeActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, "erge_wxc_maintab");
				ShareHelper.logEventWithParam("weixin_share","朋友圈");
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime, so the event handlers run even while the tab
		// is hidden or stopped.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownDel(DownloadEvents.DownDelMsg msg) {
		if (mineAdapter != null) {
			mineAdapter.reloadData();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes the user panel when the tab comes back into view.
		if (!hidden) {
			((UserPanelView) userPanel).refreshPanel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views count toward position. With the one user panel header, a tap at list
		// position 3 maps to favList index 2, and a tap on the header gives -1, which the bounds
		// check drops.
		position -= listView.getHeaderViewsCount();
		// Reads the adapter's current list, since load replaces the adapter.
		favList = mineAdapter.getData();
		// ClickThrottle must also allow the click for this key within a 500 ms window.
		if (favList != null && favList.size() > position && position >= 0 && ClickThrottle.isClickAllowed("MineTag_onItemClick", 500L)) {
			CommonBean content = favList.get(position);
			// The fragment is built, and the analytics event sent, before the type check, so type
			// 20 rows log the event even though they open CollActivity.
			Fragment frg = createFavFragment(content);
			if (content.mRequestType == 20) {
				CollActivity.start(getSafeActivity());
			} else {
              	NavigationUtils.showFragment(R.id.app_child_layout, frg);
			}

		}
	}



	/**
	 * 加音频到收藏,在MineTab中，也需要更新数据
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Add_Fav(FavEvents.AddFavMsg msg)
	{
		if(mineAdapter != null){
			mineAdapter.reloadData();
		}
	}

	/**
	 * 取消收藏,在MineTab中，也需要更新数据
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Del_Fav(FavEvents.DelFavMsg msg)
	{
		final CommonBean removed = msg.getBean();
		// Removes items whose mRid equals the deleted bean's, and reloads only when removeMatching
		// returns true.
		if (mineAdapter != null && mineAdapter.removeMatching(new ResultFilter<CommonBean>() {
					@Override
					public boolean accept(CommonBean item) {
						return item.mRid == removed.mRid;
					}
				})) {
			mineAdapter.reloadData();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_InfoChanged(UserEvents.InfoChangedMsg msg)
	{
		// User changes refresh only the header panel; the list is left as it is.
		refresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Loginout(UserEvents.LoginoutMsg msg)
	{
		refresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Offline(UserEvents.OfflineMsg msg)
	{
		refresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Online(UserEvents.OnlineMsg msg)
	{
		refresh();
	}

	/**
	 * 切换到“我的”页，需要重新加载数据
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Show_Frg(NavEvents.ShowFrgMsg msg)
	{
		Class cls = msg.getFrgClass();
		// Loads only when the shown class is exactly MineTabFrg, because equals does not match
		// subclasses.
		if (cls.equals(MineTabFrg.class))
		{
			load();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((UserPanelView) userPanel).refreshPanel();
	}

	@Override
	public void load() {
		// Each load starts from an empty favList and a new adapter before reloadData is called, so
		// rows from an earlier load do not carry over.
		favList.clear();
		mineAdapter = new MineAdapter(getSafeActivity());
		mineAdapter.setData(favList);
		mineAdapter.reloadData();
		if (listView != null) {
			listView.setAdapter(mineAdapter);
			// The listener is only attached when listView exists, because load can run before
			// createContentView.
			mineAdapter.setListener(this);
		}
		// The state is set to content whether or not the list view exists yet.
		setState(STATE_CONTENT);
	}

	@Override
	protected View createContentView(ViewGroup container) {
		View root = getInflater().inflate(R.layout.fragment_mine_tab, container, false);
		listView = root.findViewById(R.id.chapter_lv);
		listView.setOnItemClickListener(this);
		addUserPanelHeader(root);
		createFooter(listView);
		// Turns off the base title bar for this tab.
		showTitleBar = false;
		setState(STATE_CONTENT);
		// Fills the user panel now, since userPanel was created just above.
		refresh();
		return root;
	}

	protected void refresh() {
		((UserPanelView) userPanel).refreshPanel();
	}


}
