/*
 * Base for pages that fetch JSON and show one of four overlaid views: loading, content, failed or
 * empty. createView inflates the frame, adds the subclass's content view and lets subclasses swap
 * in their own state views, then loads once the view exists and the visibility rules allow it.
 * loadRequest and retryLoad send the subclass's HttpRequest. handleResponse drops replies for a
 * stale url or a gone activity, asks parseResponse for the next state and counts pages. Once
 * content has been shown, setState ignores every other state, so later failures leave the content
 * in place.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import core.android.common.util.StringUtils;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestFactory;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.storage.cache.CacheManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

public abstract class LoadableFrg extends BaseTitleFrg {
	/**
	 * Both the reload and refresh buttons call retryLoad, which builds its request with retry set
	 * to true.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			retryLoad();
		}
	};

	/**
	 * Url of the last request sent; handleResponse drops a reply for any other url.
	 */
	private String pendingUrl = null;
    /**
     * Set only in retryLoad; handleResponse removes this entry from HTTP_CACHE whenever parsing
     * yields a state other than content.
     */
    private String cacheKey = null;
	private RelativeLayout container = null;
	private View contentView = null;
	private View failedView = null;
	private View loadingView = null;
	private View emptyView = null;
	/**
	 * Becomes true at the first content state and gates setState; only reset clears it.
	 */
	private boolean hasContent = false;

	protected boolean isLoadingMore = false;
	/**
	 * While true, new requests from load, reload, retryLoad and loadMore return at once. It is
	 * cleared in onSuccess, in onData and in the error listener.
	 */
	protected boolean isLoading = false;
	protected final static String CONTENT_VIEW_ID = "content_view_id";
	protected final static int STATE_NONE = 0;
	protected final static int STATE_LOADING = 1;
	protected final static int STATE_CONTENT = 2;
	protected final static int STATE_FAILED = 3;
	protected final static int STATE_EMPTY = 4;

	/**
	 * Starts as loading, matching the loading view that updateStateViews shows when the view is
	 * made.
	 */
	protected int state = STATE_LOADING;
	/**
	 * Neither flag lets a load run before createView. visibleOnce records that the page has been
	 * shown at least once.
	 */
	private boolean viewCreated = false;
	private boolean visibleOnce = false;
	/**
	 * Content pages shown so far, which is also the next page to request.
	 */
	protected int currentPage = 0;
	protected int pageSize = 30;
	/**
	 * Set once a content page is shown, so loadMore never runs before the first page.
	 */
	protected boolean canRequestMore = false;
	/**
	 * The loading view, the state the page starts in.
	 */
	protected View stateView = null;

	/**
	 * A view from createFailedView replaces the layout's failed view in the container; with null,
	 * the layout's own view stays. Either way its visibility follows the current state.
	 */
	private void updateFailedView() {
		View failedView = createFailedView(container);
		if (failedView != null) {
			container.removeView(this.failedView);
			container.addView(failedView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			this.failedView = failedView;
		}
		this.failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Follows the same replace-or-keep rule for the loading view. stateView keeps pointing at the
	 * layout's loading view even after a replacement.
	 */
	private void updateLoadingView() {
		View loadingView = createLoadingView(container);
		if (loadingView != null) {
			container.removeView(this.loadingView);
			container.addView(loadingView,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
			this.loadingView = loadingView;
		}
		this.loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE
				: View.GONE);
	}

	
	protected abstract View createContentView(ViewGroup container);

	/**
	 * Builds the request for the next load, with retry true when it comes from the retry buttons.
	 * Returning null turns every load into a no-op.
	 */
	protected HttpRequest createRequest(final boolean retry) {
		return null;
	}

	/**
	 * Returns to page 0 and drops hasContent, so setState can show non-content states again;
	 * onReset lets subclasses clear their own data.
	 */
	private void reset() {
		currentPage = 0;
		hasContent = false;
		onReset();
	}

	protected int getStartIndex() {
		return 0;
	}

	private void loadIfNeeded() {
		// loadOnlyWhenShown is true when auto-load is off, or when shouldLoadOnShow and
		// shouldReloadOnShow are both true, because && binds tighter than ||. With the defaults
		// (auto-load on, reload-on-show false) it is false, so the load runs as soon as
		// viewCreated is true.
		boolean loadOnlyWhenShown = !isAutoLoadEnabled() || shouldLoadOnShow()
				&& shouldReloadOnShow();
		// A page outside a pager keeps the visible hint it starts with, so it is shown at once.
		if (viewCreated && (!loadOnlyWhenShown || visibleOnce || getUserVisibleHint())) {
			load();
		}
	}

	private void initContentView() {
		// Visibility follows the current state, so under the default loading state the content
		// starts hidden.
		contentView = createContentView(container);
		container.addView(contentView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		this.contentView
				.setVisibility(state == STATE_CONTENT ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * Follows the same replace-or-keep rule as updateFailedView, for the empty view.
	 */
	private void updateEmptyView() {
		View emptyView = createEmptyView(container);
		if (emptyView != null) {
			container.removeView(this.emptyView);
			container.addView(emptyView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			this.emptyView = emptyView;
		}
		this.emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE
				: View.GONE);
	}
	

	/**
	 * Stores the state and shows only the matching view, hiding the other three; views that do not
	 * exist yet are skipped. Unlike setState, it ignores hasContent.
	 */
	protected void showState(int state) {
		this.state = state;
		if (loadingView != null) {
			loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE
					: View.GONE);
		}
		if (contentView != null) {
			contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE
					: View.GONE);
		}
		if (failedView != null) {
			failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE
					: View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE
					: View.GONE);
		}
	}

	protected String getEmptyText() {
		return "暂无相关数据";
	}

	/**
	 * Called after an error response; clear is true for retries and false for normal loads.
	 */
	protected void handleError(final HttpError error, final boolean clear) {

	}

	/**
	 * Subclasses parse the reply, fill their views and return the state to show. STATE_CONTENT
	 * counts a page, and the default STATE_LOADING leaves the loading view up.
	 */
	protected int parseResponse(JSONObject response, boolean clear) {
		return STATE_LOADING;
	}

	/**
	 * After content has been shown, a later STATE_FAILED, for example from a failed loadMore, is
	 * dropped, and the list stays visible.
	 */
	protected void setState(int state) {
		if (hasContent && state != STATE_CONTENT) {
			return;
		}
		showState(state);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && shouldLoadOnShow()) {
			visibleOnce = true;
			loadIfNeeded();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	protected void reload() {
		// Same as load, but with clear false, so an onError does not bring back the loading view.
		loadRequest(createRequest(false), false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected int getState() {
		return state;
	}

	protected void load() {
		// Sends with clear true; loadRequest returns at once while another request is running or
		// when createRequest gives null.
		loadRequest(createRequest(false), true);
	}

	protected void retryLoad() {
		// Builds the request with retry true and passes null and false where loadRequest passes a
		// data callback and true. It also records the cache key that handleResponse removes when a
		// reply does not parse as content.
		final HttpRequest request = createRequest(true);
		if (isLoading || request == null) {
			return;
		}
		isLoading = true;
		pendingUrl = request.getUrl();
		cacheKey = request.getCacheKey();
		RequestFactory.createDetailRequest().asyncGet(request, null, false,
				new NetworkCallbacks.ResultCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						isLoading = false;
						handleResponse(request.getUrl(), jsonObject, true);
					}

					@Override
					public void onError() {

					}
				}, new NetworkCallbacks.ResponseListener() {
					@Override
					public void onResponse(HttpError error) {
						isLoading = false;
						handleError(error, true);
					}
				});
	}

	protected boolean shouldLoadOnShow() {
		return true;
	}

	protected boolean shouldReloadOnShow() {
		return false;
	}

	protected void refresh() {
		// Resetting first means a refresh starts again from page 0 and can show the loading or
		// failed view again.
		reset();
		load();
	}

	@Override
	final public View createView(ViewGroup container) {
		final View view = getInflater().inflate(
				R.layout.loadable_fragment, container, false);
		failedView = view.findViewById(R.id.load_failed_layout);
		stateView = loadingView = view.findViewById(R.id.loading_layout);
		emptyView = view.findViewById(R.id.empty_data_layout);
		this.container = view.findViewById(R.id.main_layout);

		ViewUtils.bindClick(view, R.id.btn_reload, retryListener);
		ViewUtils.bindClick(view, R.id.btn_refresh, retryListener);
		ViewUtils.bindText(view, R.id.empty_tv, getEmptyText());

		initContentView();
		updateStateViews();
		viewCreated = true;
		loadIfNeeded();
		return view;
	}

	/**
	 * Sends the request with two success paths, onData and onSuccess, both ending in
	 * handleResponse with clear false. onError brings back the loading view only for a clearing
	 * load with no content shown. An error response shows the failed view when there is no
	 * content, then calls handleError.
	 */
	protected void loadRequest(final HttpRequest request, final boolean clear) {
		if (isLoading || request == null) {
			return;
		}
		isLoading = true;
		pendingUrl = request.getUrl();
		RequestFactory.createDetailRequest().asyncGet(request,
				new NetworkCallbacks.EmptyDataCallback<JSONObject>() {

					@Override
					public void onData(JSONObject jsonObject) {
						isLoading = false;
						handleResponse(request.getUrl(), jsonObject, false);
					}
				}, true, new NetworkCallbacks.ResultCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						isLoading = false;
						handleResponse(request.getUrl(), jsonObject, false);
					}

					@Override
					public void onError() {
						if (clear && !hasContent) {
							setState(STATE_LOADING);
						}
					}
				}, new NetworkCallbacks.ResponseListener() {

					@Override
					public void onResponse(HttpError error) {
						isLoading = false;
						if (!hasContent) {
							setState(STATE_FAILED);
						}
						handleError(error, false);
					}
				});
	}

	protected void onReset() {
	}

	/**
	 * Requests the next page; the subclass's parseResponse appends it.
	 */
	protected void loadMore() {
		if (!canRequestMore) {
			return;
		}
		loadRequest(createRequest(false), false);
	}

	protected void setPage(int page) {
		currentPage = page;
	}

	/**
	 * The failed state, for parseResponse to return.
	 */
	protected int onRequestFailed() {
		return STATE_FAILED;
	}

	/**
	 * With false, the page loads once it is shown to the user instead of when its view is made.
	 */
	protected boolean isAutoLoadEnabled() {
		return true;
	}

	/**
	 * Whether a pull on the content refreshes the page; no page here offers one.
	 */
	protected boolean enablePullRefresh() {
		return false;
	}

	/**
	 * createView calls this after adding the content view; subclasses can call it again to swap in
	 * new state views.
	 */
	protected void updateStateViews() {
		updateFailedView();
		updateLoadingView();
		updateEmptyView();
	}

	/**
	 * Drops the reply if the fragment is detached, if its activity is gone or finishing, if the
	 * reply belongs to a url other than pendingUrl, or if it is null. A content result sets
	 * hasContent and canRequestMore and advances the page, for example from 0 to 1 after the first
	 * page. Any other result removes cacheKey's entry from HTTP_CACHE, and removal errors are
	 * ignored.
	 */
	private void handleResponse(String url, JSONObject response,
			final boolean clear) {
		if (isDetached() || getActivity() == null
				|| getActivity().isFinishing()) {
			return;
		}
		if (StringUtils.isEmpty(pendingUrl) == false
				&& pendingUrl.equals(url) == false) {
			return;
		}
		if (response == null) {
			return;
		}
		final int state = parseResponse(response, clear);
		if (state == STATE_CONTENT) {
			hasContent = true;
			canRequestMore = true;
			setPage(currentPage + 1);
		} else {
			try {
				if (StringUtils.isEmpty(cacheKey) == false) {
					CacheManager.getInstance()
							.remove("HTTP_CACHE", cacheKey);
				}
			} catch (Exception e) {
			}
		}
		setState(state);
	}

    protected View createEmptyView(ViewGroup container) {
		return null;
	}
    protected View createFailedView(ViewGroup container) {
		return null;
	}
    protected View createLoadingView(ViewGroup container) {
		return null;
	}
    
    /**
     * Helper for parseResponse: a null list maps to failed, an empty one to empty, and otherwise
     * the adapter gets the list and content is returned. For null or empty lists the adapter is
     * left alone, so its earlier data stays.
     */
    protected final <T> int bindList(final BaseListAdapter<T> adapter, final DuoList<T> dlist) {
		if (dlist == null) {
			return STATE_FAILED;
		} else if (dlist.size() == 0) {
			return STATE_EMPTY;
		}
		adapter.setData(dlist);
		return STATE_CONTENT;
	}
}
