/*
 * Base fragment for paged lists of CommonBean items, with a grid of "nav" categories as the list
 * header. LoadableFrg sends the request built by createRequest and passes the JSON to
 * parseResponse. That method parses the "list", "nav" and "ad" arrays and hands them to bindData,
 * which replaces the adapter's data on a first page or appends the next page. The last bound lists
 * are cached in navItems, contentItems and adItems, so load can rebind them without a request, and
 * a grade-change event clears this cache and reloads. For request type 1 the fragment also tracks
 * play state and marks the playing item in the list. Subclasses supply the adapter through
 * createAdapter and can hook in through onViewCreated, onDataReady and configureGrid.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import core.base.util.callback.Callback;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.Parser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.PlayStateNotifier;
import com.melnodex.child.story.media.SimplePlayStateListener;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.CategoryHeaderAdapter;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.DisplayUtils;
import com.melnodex.child.story.ui.util.HeaderHelper;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Base for paged CommonBean lists with an optional "nav" category grid header. Bound lists are
 * kept so a later load can rebind them without a request.
 */
public abstract class DuoHomeListViewFrg extends LoadableFrg implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static final String	TAG				= "DuoListViewFrg";
	private Parser<CommonBean>	parser;
	protected PullAndLoadListView				listView;

	protected BaseListAdapter<CommonBean>	adapter;

	protected boolean useCurrentNameAsTitle	= false;
	protected boolean autoLoadEnabled		= true;

	protected int			topPadding;
	protected int			bottomPadding;
	protected int			leftPadding;
	protected int			rightPadding;

	protected View topHeaderView;

	private View categoryHeaderView;

	private CategoryHeaderAdapter categoryHeaderAdapter;

	/**
	 * Runs only while the parent bean is the book now playing. Each non-ad item's mIsPlaying is
	 * reset to whether its mRid matches the playing mRid. The XOR redraws only rows whose flag
	 * changed: if play moves from item 3 to item 5, rows 3 and 5 are updated.
	 */
	private PlayStateNotifier.PlayStateListener playStateListener = new SimplePlayStateListener() {

		@Override
		public void onPlayStateChanged(boolean isPlaying, CommonBean playItem) {
			if (adapter != null && adapter.getData() != null
					&& mParentBean.mRid == MediaPlayerHelper.mBookId) {
				for (int i = 0; i < adapter.getCount(); i++) {
					CommonBean item = adapter.getItem(i);
					if (item == null || item.mIsAd) {
						continue;
					}
					boolean isPlayingItem = item.mIsPlaying;
					item.mIsPlaying = (item.mRid == MediaPlayerHelper.mRid);
					if (isPlayingItem ^ item.mIsPlaying) {
						listView.updateItem(i);
					}
				}
			}
		}
	};

	protected DuoList<CommonBean>	navItems		= new DuoList<CommonBean>();
	protected DuoList<CommonBean>	contentItems	= new DuoList<CommonBean>();
	private DuoList<CommonBean>	adItems			= new DuoList<CommonBean>();

	protected RelativeLayout headerLayout		= null;
	protected RelativeLayout bottomLayout		= null;

	/**
	 * Per-page tuning values: columnCount sets the category grid's columns, 5 by default.
	 */
	protected int			maxCachedItems	= 100;
	protected int			columnCount		= 5;

	private boolean isRequestTypeOne() {
		return mParentBean != null && mParentBean.mRequestType == 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRequestTypeOne()) {
			MainPlayCtrl.getInstance(getHostActivity()).addListener(playStateListener);
		}
		// Registered here and unregistered in onDestroy; the grade-change handler receives events
		// on the main thread.
		EventBus.getDefault().register(this);
		// Header padding in dp: 1 at the top, 20 at the bottom and 7 on each side, converted to
		// pixels for this screen.
		topPadding = DisplayUtils.dip2px(getHostActivity(), 1.0F);
		bottomPadding = DisplayUtils.dip2px(getHostActivity(), 20.0F);
		leftPadding = DisplayUtils.dip2px(getHostActivity(), 7.0F);
		rightPadding = leftPadding;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainPlayCtrl.getInstance(getHostActivity()).removeListener(playStateListener);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The cached lists must be emptied before reloadData. Otherwise load would rebind the old
	 * grade's content instead of fetching.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_GradeChanged(SettingEvents.GradeChangedMsg msg) {
		if (contentItems != null) {
			contentItems.clear();
		}
		if (navItems != null) {
			navItems.clear();
		}
		if (adapter != null) {
			adapter.clearData();
		}
		if (categoryHeaderAdapter != null) {
			categoryHeaderAdapter.setData(null, null);
		}
		if (categoryHeaderView != null) {
			setViewVisible(categoryHeaderView, false);
		}
		if (topHeaderView != null) {
			setViewVisible(topHeaderView, false);
		}
		// Resets paging before the reload, so the next request asks for page 0 again.
		canRequestMore = false;
		currentPage = 0;
		reloadData();
	}

	@Override
	protected void load() {
		// The adapter is cleared first so that bindData sees it empty and takes the first-page
		// branch, replacing the data rather than appending the cached lists again.
		if (adapter != null) {
			adapter.clearData();
		}
		if (contentItems != null && contentItems.size() > 0) {
			bindData(adItems, navItems, contentItems);
		} else {
			super.load();
		}
	}

	protected void reloadData() {
		setState(STATE_LOADING);
		load();
	}

	protected void addCategoryHeader() {
		// The category header is added with no data and kept hidden until bindData gets a
		// non-empty "nav" list.
		setViewVisible(topHeaderView, false);

		categoryHeaderView = createHeaderGrid(null);
		listView.addHeaderView(categoryHeaderView);
		setViewVisible(categoryHeaderView, false);
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return autoLoadEnabled;
	}

	@Override
	protected String getTitle() {
		if (useCurrentNameAsTitle && mParentBean != null) {
			return mParentBean.mName;
		}
		return "";
	}

	@Override
	protected HttpRequest createRequest(boolean isFirst) {
		// The first request always asks for page 0; later pages use currentPage.
		if (isFirst)
			return NetworkUrls.requestBeanList(mParentBean, 0, pageSize);
		else
			return NetworkUrls.requestBeanList(mParentBean, currentPage, pageSize);
	}

	@Override
	protected View createContentView(ViewGroup parent) {
		View contentView = getInflater().inflate(R.layout.common_listview_fragment, parent, false);

		headerLayout = contentView.findViewById(R.id.header_layout);
		bottomLayout = contentView.findViewById(R.id.bottom_layout);

		listView = contentView.findViewById(R.id.content_lv);
		listView.setRefreshable(false);

		// Loading more stays off until data arrives; the load-more callback hands off to loadMore.
		canRequestMore = false;
		listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		addCategoryHeader();

		adapter = createAdapter();
		if (adapter != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			adapter.setClickListener(this);
			if (mParentBean != null) {
				adapter.setRequestType(mParentBean.mRequestType);
			}
		}

		// Runs after the adapter is set, so the onViewCreated hook sees a fully built view.
		initHeaderView(contentView);

		onViewCreated(contentView);

		return contentView;
	}

	protected void initHeaderView(View v) {
		if (!hasHeaderLayout()) {
			return;
		}
		headerLayout = v.findViewById(R.id.header_layout);
		HeaderHelper.inflateHeader(getHostActivity(), getInflater(), headerLayout);
	}

	protected boolean hasHeaderLayout() {
		return false;
	}

	protected boolean hasBottomLayout() {
		return false;
	}

	protected abstract BaseListAdapter<CommonBean> createAdapter();

	protected void onViewCreated(View view) {

	}

	protected void onDataReady(DuoList<CommonBean> ad, DuoList<CommonBean> nav, DuoList<CommonBean> content){

	}

	/**
	 * A null body gives the error state, and a missing or empty "list" gives STATE_EMPTY. A page older than
	 * currentPage is dropped as an error. "nav" and "ad" are optional.
	 */
	@Override
	protected int parseResponse(JSONObject jsonObject, boolean forReset) {
		if (jsonObject == null) {
			return onRequestFailed();
		}

		// content
		DuoList<CommonBean> listContent = null;
		// List and nav items get their favourite and item state filled in as they are parsed; ad
		// items do not.
		if (jsonObject.has("list")) {
			listContent = getParser().parseList(jsonObject, "list",
					ParserFactory.create(), null,
					new Callback<CommonBean>() {
						@Override
						public CommonBean process(CommonBean item, Object param) {
							FavDataMgr.getInstance().fillFavState(item);
							FavDataMgr.getInstance().fillItemState(item);
							return item;
						}
					});
		}
		// An empty list returns early, before "nav" and "ad" are parsed.
		if (listContent == null || listContent.size() == 0) {
			return STATE_EMPTY;
		}

		// A response for an earlier page than currentPage is treated as a failure; for example,
		// page 2 arriving once currentPage is 3 is dropped.
		if (listContent.getCurPage() < currentPage || adapter == null) {
			return onRequestFailed();
		}

		// Head Category
		DuoList<CommonBean> tagList = null;
		if (jsonObject.has("nav")) {
			tagList = getParser().parseList(jsonObject, "nav",
					ParserFactory.create(), null,
					new Callback<CommonBean>() {
						@Override
						public CommonBean process(CommonBean item, Object param) {
							FavDataMgr.getInstance().fillFavState(item);
							FavDataMgr.getInstance().fillItemState(item);
							return item;
						}
					});
		}

		// ads
		DuoList<CommonBean> adList = null;
		if (jsonObject.has("ad")) {
			adList = getParser().parseList(jsonObject, "ad",
					ParserFactory.create(), null, null);
		}
		return bindData(adList, tagList, listContent);
	}

	/**
	 * An empty adapter means a first page: the received lists replace the cache. Otherwise only
	 * content is appended, and nav and ad are ignored. Returns STATE_CONTENT when bound, or STATE_EMPTY for an empty
	 * first page.
	 */
	protected int bindData(DuoList<CommonBean> ad, DuoList<CommonBean> nav, DuoList<CommonBean> content){
		// The hook runs before any check, so it also sees lists that end in STATE_EMPTY.
		onDataReady(ad, nav, content);

		int resultState = STATE_NONE;

		if (adapter.isEmpty()) {
			if (content == null || content.isEmpty()) {
				return STATE_EMPTY;
			}
			if (ad != null) {
				ad.isEmpty();
			}
			if (nav != null && !nav.isEmpty()) {
				categoryHeaderAdapter.setData(nav, mParentBean == null ? "" : mParentBean.mName);
				setViewVisible(categoryHeaderView, true);
			}

			// A first page sets the items and the has-more flag, and caches all three lists for a
			// later load.
			adapter.setItems(content);
			listView.setHasMore(content.HasMore());

			navItems = nav;
			contentItems = content;
			adItems = ad;
			resultState = STATE_CONTENT;
		}
		else {
			// A later page is added both to the cached content and to the adapter; has-more is
			// read from the combined cache.
			contentItems.appendList(content);
			adapter.appendItems(content);
			listView.setHasMore(contentItems.HasMore());
			resultState = STATE_CONTENT;
		}
		return resultState;
	}

	protected UnScrollGridView createCategoryGrid() {
		@SuppressLint("InflateParams")
		UnScrollGridView gridView = (UnScrollGridView) getHostActivity()
				.getLayoutInflater().inflate(R.layout.cat_header_grid_view, null);
		// The grid is inflated with no parent and given columnCount columns; configureGrid lets a
		// subclass adjust it further.
		gridView.setNumColumns(columnCount);
		// A transparent selector, so grid cells show no selection highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		configureGrid(gridView);
		return gridView;
	}

	protected void configureGrid(UnScrollGridView gridView) {

	}

	/**
	 * Created lazily and reused for every parse.
	 */
	protected Parser<CommonBean> getParser() {
		if (parser == null) {
			parser = new ListParser<CommonBean>();
		}
		return parser;
	}

	protected View createHeaderGrid(DuoList<CommonBean> nav) {
		UnScrollGridView categoryGrid = createCategoryGrid();
		// The grid's adapter also handles its item clicks; nav is null when the header is first
		// built.
		categoryHeaderAdapter = getCategoryHeaderAdapter();
		categoryGrid.setAdapter(categoryHeaderAdapter);
		categoryGrid.setOnItemClickListener(categoryHeaderAdapter);
		if (mParentBean != null) {
			categoryHeaderAdapter.setData(nav, mParentBean.mName);
		}
		return categoryGrid;
	}

	protected CategoryHeaderAdapter getCategoryHeaderAdapter() {
		if (categoryHeaderAdapter == null) {
			// Created once and then reused; it is built with 2 * columnCount, which is 10 with the
			// default of 5.
			categoryHeaderAdapter = new CategoryHeaderAdapter(getHostActivity(), 2 * columnCount, mParentBean);
		}
		return categoryHeaderAdapter;
	}

	protected void setViewVisible(View viewBar, boolean shouldShow) {
		setViewVisibleWithPadding(viewBar, shouldShow, leftPadding, topPadding, rightPadding, bottomPadding);
	}

	/**
	 * A null view is ignored; a hidden view also has its padding set to zero, so it takes no space
	 * in the list.
	 */
	protected void setViewVisibleWithPadding(View viewBar, boolean shouldShow, int left, int top, int right, int bottom) {
		if (viewBar == null) {
			return;
		}
		if (shouldShow) {
			viewBar.setVisibility(View.VISIBLE);
			viewBar.setPadding(left, top, right, bottom);
		} else {
			viewBar.setVisibility(View.GONE);
			viewBar.setPadding(0, 0, 0, 0);
		}
	}

}
