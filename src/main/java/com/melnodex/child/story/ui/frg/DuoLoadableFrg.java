package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

/**
 * A loadable fragment.
 * <p/>
 * We use this fragment to load a fragment which has views to
 * show loading, loading failed or content item. After data is got,
 * the children fragments class can use {@link #fillAdapter} to fill
 * a bound list with container, update adapter and change state. Also failed and
 * empty state can be reached by {@link #setState} manually.
 */
public abstract class DuoLoadableFrg extends BaseTitleFrg {

	protected static final String	CONTENT_VIEW_ID	= "content_view_id";

	/**
	 * Display states: only the view matching the current state is visible.
	 */
	protected static final int		STATE_IDLE		= 0;
	protected static final int		STATE_LOADING	= 1;
	protected static final int		STATE_CONTENT	= 2;
	protected static final int		STATE_FAILED	= 3;
	protected static final int		STATE_EMPTY		= 4;

    private RelativeLayout mainLayout   = null;
	private View contentView    = null;
    private View failedView     = null;
    private View loadingView    = null;
    private View emptyView      = null;

	protected boolean isLoading = false;

	private boolean viewCreated = false;

    /**
     * Starts in loading, so the loading view shows until a subclass sets another state.
     */
    protected int currentState = STATE_LOADING;
	
    private boolean userVisible = false;

    /**
     * Nothing loads before the view exists. With the default loadOnlyWhenVisible of false, loading
     * starts as soon as the view is created. A subclass returning true loads only once visible to
     * the user.
     */
    private void loadIfNeeded(){
    	boolean loadOnlyWhenVisible = loadOnlyWhenVisible();
		if (viewCreated && (!loadOnlyWhenVisible || userVisible)) {
			onLoad();
		}
    }
    
    /**
     * Create a content view which will show when state is STATE_CONTENT
     *
     * @param parent the main layout that holds the state views
     * @return a content view
     */
    protected abstract View createContentView(ViewGroup parent);

    private void addContentView(){
		contentView = createContentView(mainLayout);
		// Visibility follows currentState, so a setState made before the view existed is still
		// honoured.
		contentView.setVisibility(currentState == STATE_CONTENT ? View.VISIBLE : View.GONE);
        mainLayout.addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Create a empty view which will show if nothing was fetched.
     * It can also be shown by set state manually. If this method returns null,
     * a default view will be show.
     *
     * @return an empty view or null
     * @see #setState
     */
    protected View createEmptyView() {
        return null;
    }

    protected String getEmptyText(){
    	return "暂无相关数据";
    }

    private void addEmptyView(){
    	// A non-null custom view replaces the layout's default. On null the default is kept, so
    	// the state views are never null here.
    	View customView = createEmptyView();
    	if(customView != null){
    		mainLayout.removeView(emptyView);
    		mainLayout.addView(customView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		emptyView = customView;
    	}
		emptyView.setVisibility(currentState == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    /**
     * Create a failed view which will show if loading failed.
     * It can also be shown by set state manually. If this method returns null,
     * a default view will be show and reload event will be handled. If you want to
     * customize reload event handling, you need to implement it by yourself.
     *
     * @return a failed view or null
     * @see #setState
     * @see #onRetry
     */
    protected View createFailedView() {
        return null;
    }

    private void addFailedView(){
    	View customView = createFailedView();
    	if(customView != null){
    		mainLayout.removeView(failedView);
    		mainLayout.addView(customView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		failedView = customView;
    	}
		failedView.setVisibility(currentState == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    /**
     * Create a loading view which will show when loading.
     *
     * @return a loading view or null for default loading view
     * @see #setState
     */
    protected View createLoadingView() {
        return null;
    }

    private void addLoadingView(){
    	View customView = createLoadingView();
    	if(customView != null){
    		mainLayout.removeView(loadingView);
    		mainLayout.addView(customView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		loadingView = customView;
    	}
    	loadingView.setVisibility(currentState == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onRetry();
        }
    };

    @Override
    public final View createView(ViewGroup parent) {
        View contentView = getInflater().inflate(R.layout.loadable_fragment, parent, false);

        failedView = contentView.findViewById(R.id.load_failed_layout);
        loadingView = contentView.findViewById(R.id.loading_layout);
        emptyView = contentView.findViewById(R.id.empty_data_layout);
        mainLayout = contentView.findViewById(R.id.main_layout);
		// Both the reload and the refresh buttons lead to onRetry.
		ViewUtils.setClickListener(contentView, R.id.btn_reload, retryListener);
		ViewUtils.setClickListener(contentView, R.id.btn_refresh, retryListener);
		ViewUtils.setText(contentView, R.id.empty_tv, getEmptyText());

		// Content is added first and the state views after it, each taking its visibility from
		// currentState.
		addContentView();
		addFailedView();
		addLoadingView();
		addEmptyView();

        // Must be set before loadIfNeeded, which does nothing while viewCreated is false.
        viewCreated = true;
        loadIfNeeded();

        return contentView;
    }

    /**
     * The null checks let this run before the views exist. The stored state is applied when they
     * are added.
     */
    protected void setState(int state) {
        currentState = state;
        if(loadingView != null){
        	loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if(contentView != null){
        	contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if(failedView != null){
        	failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if(emptyView != null){
        	emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    protected int getState(){
    	return currentState;
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a true hint has an effect. userVisible is never set back to false.
        if (isVisibleToUser){
        	userVisible = true;
        	loadIfNeeded();
        }
		super.setUserVisibleHint(isVisibleToUser);
	}


    /**
     * If true returned, fragment will load data
     * only once it is visible to the user.
     *
     * @return default is false
     */
    protected boolean loadOnlyWhenVisible() {
        return false;
    }

	protected void onLoad(){

	}

	/**
	 * Clears the pending flag and shows the loading view before loading again.
	 */
	protected void onRetry() {
		retryPending = false;
		setState(STATE_LOADING);
		onLoad();
	}

    protected boolean retryPending = false;


	/**
	 * Maps a result to a state without applying it: null gives FAILED, empty gives EMPTY,
	 * otherwise the adapter is filled and CONTENT is returned. The caller must pass the state to
	 * setState.
	 */
	protected final <T> int fillAdapter(BaseListAdapter<T> adapter, DuoList<T> items) {
		if (items == null) {
			return STATE_FAILED;
		} else if (items.size() == 0) {
			return STATE_EMPTY;
		} else {
			adapter.updateData(items);
			return STATE_CONTENT;
		}
	}

	protected int getResultState(JSONObject jsonObject){
		return STATE_LOADING;
	}
}
