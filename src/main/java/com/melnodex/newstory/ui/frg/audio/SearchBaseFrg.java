/*
 * Shows one tab of search results as a paged vertical list, and leaves parsing, the adapter and
 * item clicks to subclasses. The first page comes in through search(), which resets page to 0,
 * clears the adapter and passes the response fetched by the parent page to parseResponse. Later
 * pages come from requestPage when scrolling stops at the last row while hasMore is set.
 * Subclasses hand each parsed batch to appendList, or call showEmptyView, and network errors
 * switch to showFailedView. createContentView must run before search, appendList or the show
 * methods, because it finds the views and builds the adapter they use.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestFactory;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;

import java.util.List;

import org.json.JSONObject;

/**
 * desc: 搜索结果 基类
 */
public abstract class SearchBaseFrg extends BaseTitleFrg implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    protected HeaderFooterAdapter adapter;
    private TextView loadingText;
    protected String keyword;
    /**
     * Zero-based page index sent with the next typed request. appendList increments it after each
     * batch, and both search() and the reload buttons set it back to 0.
     */
    private int page = 0;
    /**
     * Number of rows requested per page.
     */
    private int pageSize = 30;
    protected int rootId;
    /**
     * Copied from the latest batch by appendList. The scroll listener asks for another page only
     * while this is true, and it starts false, so no paging happens before the first batch
     * arrives.
     */
    private boolean hasMore;
    /**
     * Entry-point code passed to getFrPath. 33 matches no case there, so clicks are tagged
     * "search" until newInstance or search replaces it.
     */
    protected int sourceType = 33;
    private View emptyView;
    private View failedView;
    /**
     * Tab type set by newInstance and sent with every paged request, alongside keyword, page and
     * pageSize.
     */
    private int type;

    /**
     * Builds the request for the current page of this tab's type and keyword; the reply reaches
     * the subclass parser through fetchData.
     */
    private void requestPage() {
        fetchData(ApiUrls.buildTypedSearchRequest(keyword, type, page, pageSize));
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging is checked only when scrolling settles. The list must be scrolled past
                // its first row, the last position must be visible and the server must have
                // reported more. Example: with 30 items the last visible position must reach 29,
                // so a short list that fits on screen never pages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    if (firstPosition > 0 && newState == RecyclerView.SCROLL_STATE_IDLE &&
                            layoutManager.findLastVisibleItemPosition() >= itemCount - 1 && hasMore) {
                        requestPage();
                    }
                }
            }
        });

        // The footer is inflated with recyclerView as parent for layout params but not attached;
        // the adapter takes it over.
        View footer = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        adapter.setFooterView(footer);
        // Adapter clicks reach the subclass as a bare position, which the subclass uses to index
        // the adapter's items.
        adapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                SearchBaseFrg.this.onItemClick(position);
            }
        });
    }

    protected abstract void onItemClick(int position);

    protected abstract HeaderFooterAdapter createAdapter();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the empty layout's and the failed layout's buttons restart at page 0 with the
            // current keyword and type.
            case R.id.btn_reload:
            case R.id.btn_refresh:
                page = 0;
                requestPage();
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses call this when a response has no usable rows. It empties the adapter and leaves
     * only the empty layout visible.
     */
    public void showEmptyView() {
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Called by fetchData on error and by SearchResultFrgN for each tab when the shared request
     * fails; the adapter is checked for null before its rows are cleared.
     */
    public void showFailedView() {
        if (adapter != null) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
        failedView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 创建fragment
     *
     * @param keyword      关键字
     * @param type         tab类型
     * @param fromType     来源
     * @param rootId 附加参数
     * @return fragment
     */
    public static SearchBaseFrg newInstance(String keyword, int type, int fromType, int rootId) {
        SearchBaseFrg ret;
        // TYPE_COLL yields SearchCollFrg, and every other type, including TYPE_AUDIO, yields
        // SearchAudioFrg. Fields are assigned directly rather than through fragment arguments.
        if (type == SearchResultFrgN.TYPE_COLL) {
            ret = new SearchCollFrg();
        } else {
            ret = new SearchAudioFrg();
        }
        ret.type = type;
        ret.keyword = keyword;
        ret.sourceType = fromType;
        ret.rootId = rootId;
        return ret;
    }

    private void initEmptyView(View view) {
        emptyView = view.findViewById(R.id.empty_data_layout);
        view.findViewById(R.id.btn_refresh).setOnClickListener(this);
    }

    private void initFailedView(View view) {
        failedView = view.findViewById(R.id.load_failed_layout);
        view.findViewById(R.id.btn_reload).setOnClickListener(this);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // Views are looked up before setupRecyclerView runs, because it needs recyclerView and
        // also builds the adapter that later calls depend on.
        View root = getInflater().inflate(R.layout.frg_search_coll, container, false);
        recyclerView = root.findViewById(R.id.recycler);
        loadingText = root.findViewById(R.id.tv_loading);
        initEmptyView(root);
        initFailedView(root);
        super.showTitleBar = false;
        setupRecyclerView();
        return root;
    }

    private void fetchData(HttpRequest request) {
        // A null body only shows a toast and leaves the current views as they are. A transport
        // error shows a toast and switches to the failed layout. A successful body is converted
        // back to a string for parseResponse.
        RequestFactory.createDetailRequest().asyncGet(request,
                new NetworkCallbacks.EmptyResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data == null) {
                            ToastUtils.showToast("加载失败，请稍后重试");
                            return;
                        }
                        parseResponse(data.toString());
                    }
                }, new NetworkCallbacks.ResponseListener() {
                    @Override
                    public void onResponse(HttpError error) {
                        ToastUtils.showToast("加载失败，请稍后重试");
                        showFailedView();
                    }
                });
    }

    /**
     * Takes the first page that the parent page has already fetched. Clearing rows and resetting
     * page before parsing keeps batches from different keywords apart. setLoadMore(true) turns
     * loading back on after an earlier last page switched it off.
     */
    public void search(String words, String response, int sourceType) {
        keyword = words;
        this.sourceType = sourceType;
        page = 0;
        adapter.clear();
        setLoadMore(true);
        parseResponse(response);
    }

    protected abstract void parseResponse(String response);

    protected abstract void setLoadMore(boolean loadMore);

    /**
     * Subclasses call this with a non-empty batch; hasMore is the server's has-more flag. When it is
     * false, load-more is switched off. page advances after every batch, so after the first search
     * response it is 1 and the next request asks for page 1.
     */
    protected void appendList(List list, boolean hasMore) {
        failedView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.addAll(list);
        // The refresh of the final row and the load-more switch-off are skipped when the adapter
        // holds no items.
        if (!hasMore && adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            setLoadMore(false);
        }
        page++;
        this.hasMore = hasMore;
    }

    /**
     * Maps the entry-point code to the path tag stored on a clicked item. For example, SearchFrgN
     * passes 31 for a history tap, which gives "search_his". Any unlisted code, including the
     * initial 33, falls back to "search".
     */
    protected String getFrPath(int sourceType) {
        String frPath;
        switch (sourceType) {
            case 34:
                frPath = "search_recommend";
                break;
            case 31:
                frPath = "search_his";
                break;
            case 29:
                frPath = "search_hotkey";
                break;
            case 30:
                frPath = "search_banner";
                break;
            case 32:
                frPath = "search_input";
                break;
            default:
                frPath = "search";
        }
        return frPath;
    }
}
