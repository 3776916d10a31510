/*
 * Runs the search screen: an input box, a wrapping list of up to eight recent keywords kept in
 * preferences, and a hot-keyword list loaded from the server. Every search path (typed text, hint,
 * history tap, hot-key tap and banner entry) ends in search(). search() records the keyword,
 * writes it into the box and shows one child SearchResultFrgN, which is created on the first
 * search and reused afterwards. Each path passes its own source code, which the result tabs turn
 * into a path tag. Emptying the box hides the results again.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestFactory;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.newstory.gson.bean.HotKeyBean;
import com.melnodex.newstory.ui.adapter.audio.HistoryAdapter;
import com.melnodex.newstory.ui.adapter.audio.HotKeyAdapter;
import com.melnodex.ui.utils.ViewFinder;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchFrgN extends BaseTitleFrg implements View.OnClickListener {

    private static final String KEY_ARG = "PARAM_KEY";
    private static final String FROM_BANNER_ARG = "PARAM_FROM_BANNER";
    private EditText searchInput;
    private RecyclerView recentList;
    private RecyclerView hotList;
    private HistoryAdapter historyAdapter;
    private HotKeyAdapter hotAdapter;
    private ImageView clearButton;
    private ImageView historyDelete;
    /**
     * Preference key that holds the history as one comma-joined string, newest first.
     */
    private static final String SP_HISTORY_KEY = "SP_SEARCH_HIS";
    /**
     * In-memory history, newest first. It is loaded once from preferences and handed to
     * historyAdapter after every change.
     */
    private DuoList<String> historyList = new DuoList<>();
    private ViewFinder viewFinder;
    private String keyword;
    private boolean fromBanner;
    private static final String ROOT_ID_ARG = "PARAM_ROOT_ID";
    private int rootId;

    /**
     * Created lazily by showResult, then only shown, hidden and re-queried.
     */
    private SearchResultFrgN resultFrg;

    /**
     * Clears memory, the list view and the stored preference together, so a reopened screen also
     * starts with no history.
     */
    private void clearHistory() {
        historyList.clear();
        historyAdapter.setItems(historyList);
        historyDelete.setVisibility(View.GONE);
        PrefUtils.remove(SP_HISTORY_KEY);
    }

    /**
     * Falls back to the hint when the box is empty, but not when the hint is still the default
     * search_hint text. Example: opened with keyword X, the hint shows X and an empty search uses
     * X. With the default hint the result is empty and a toast asks for input.
     */
    private String getSearchText() {
        String keyword = searchInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            if (TextUtils.equals(searchInput.getHint(), getResources().getString(R.string.search_hint))) {
                keyword = "";
            } else {
                keyword = searchInput.getHint().toString();
            }
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.showToast("请输入搜索内容哦");
            }
        }
        return keyword;
    }

    /**
     * Only hides the results; the child keeps its tabs and rows for the next showResult.
     */
    private void hideResult() {
        if (resultFrg != null) {
            getChildFragmentManager().beginTransaction().hide(resultFrg).commit();
        }
    }

    private void initHotList() {
        hotList.setLayoutManager(new LinearLayoutManager(getActivity()));
        hotAdapter = new HotKeyAdapter(getHostActivity());
        hotList.setAdapter(hotAdapter);
        hotAdapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Hot-key taps pass 29, which getFrPath maps to "search_hotkey".
                search(hotAdapter.getItem(position), 29);
            }
        });
        // Hot keys are requested as soon as the list is set up.
        loadHotKeys();
    }

    /**
     * History chips flow from the start and wrap onto new lines. The delete icon is hidden only
     * when nothing is stored; otherwise its layout visibility stays.
     */
    private void initHistoryList() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.CENTER);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        recentList.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(getHostActivity());
        historyAdapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // History taps pass 31, which getFrPath maps to "search_his".
                search(historyAdapter.getItem(position), 31);
            }
        });
        recentList.setAdapter(historyAdapter);
        String historyStr = PrefUtils.getString(SP_HISTORY_KEY);

        if (TextUtils.isEmpty(historyStr)) {
            historyDelete.setVisibility(View.GONE);
        } else {
            String[] list = historyStr.split(",");
            for (String his : list) {
                historyList.add(his);
            }
            historyAdapter.setItems(historyList);
        }
    }

    /**
     * A failed request or an empty body only shows a toast, and the hot list keeps whatever it
     * showed before.
     */
    private void loadHotKeys() {
        RequestFactory.createDetailRequest().asyncGet(ApiUrls.buildHotKeyRequest(),
                new NetworkCallbacks.EmptyResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data == null) {
                            ToastUtils.showToast("加载失败，请稍后重试");
                            return;
                        }
                        showHotKeys(data.toString());
                    }
                }, new NetworkCallbacks.ResponseListener() {
                    @Override
                    public void onResponse(HttpError error) {
                        ToastUtils.showToast("加载失败，请稍后重试");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear_btn:
                searchInput.setText("");
                break;
            case R.id.iv_right_btn:
                close();
                break;
            case R.id.iv_his_del:
                clearHistory();
            default:
                break;
        }
    }

    /**
     * An empty string, a null bean or an empty list leaves the hot list unchanged. Otherwise the
     * keys are copied into a fresh DuoList for the adapter.
     */
    private void showHotKeys(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        HotKeyBean data = GsonHelper.getGson().fromJson(response, HotKeyBean.class);
        if (data == null || data.getList() == null || data.getList().size() <= 0) {
            return;
        }

        DuoList<String> list = new DuoList<>();
        list.addAll(data.getList());
        hotAdapter.setItems(list);
    }

    /**
     * 存储搜索历史
     */
    private void saveHistory(String keyword) {
        // 相同关键词做并到头部
        historyList.remove(keyword);
        historyList.add(0, keyword);
        // 历史结果最多存8条数据
        if (historyList.size() > 8) {
            // Inserting at the head leaves at most nine entries, so removing index 8 drops only
            // the oldest.
            historyList.remove(8);
        }
        historyAdapter.setItems(historyList);
        historyDelete.setVisibility(View.VISIBLE);
        // Joins without a trailing comma. For example, [a, b, c] becomes "a,b,c", which
        // initHistoryList splits back into the same three entries.
        String saveStr = "";
        for (int i = 0; i < historyList.size(); i++) {
            if (i != historyList.size() - 1) {
                saveStr += historyList.get(i) + ",";
            } else {
                saveStr += historyList.get(i);
            }
        }
        PrefUtils.putString(SP_HISTORY_KEY, saveStr);
    }

    /**
     * 入口创建fragment
     */
    public static Fragment newInstance(String defKey) {
        // Sets only the keyword, so createContentView reads fromBanner as false and rootId as 0,
        // and the keyword becomes just the hint.
        Fragment fragment = new SearchFrgN();
        Bundle args = new Bundle();
        args.putString(KEY_ARG, defKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With fromBanner true and a non-empty keyword, the screen searches as soon as its view is
     * created.
     */
    public static Fragment newInstance(String keyword, boolean fromBanner, int rootId) {
        Fragment fragment = new SearchFrgN();
        Bundle args = new Bundle();
        args.putString(KEY_ARG, keyword);
        args.putBoolean(FROM_BANNER_ARG, fromBanner);
        args.putInt(ROOT_ID_ARG, rootId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 展示搜索结果
     */
    private void showResult(String keyword, int sourceType) {
        // On the first call the keyword, code and rootId go into the new child through
        // newInstance. Later calls show the existing child and call its search, which fetches
        // again.
        if (resultFrg == null) {
            resultFrg = SearchResultFrgN.newInstance(keyword, sourceType, rootId);
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, resultFrg).commit();
        } else {
            getChildFragmentManager().beginTransaction().show(resultFrg).commit();
            resultFrg.search(keyword, sourceType);
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // Arguments are read here, so one of the newInstance methods must have set them. Missing
        // keys give null, false and 0.
        keyword = getArguments().getString(KEY_ARG);
        fromBanner = getArguments().getBoolean(FROM_BANNER_ARG);
        rootId = getArguments().getInt(ROOT_ID_ARG);
        View view = getInflater().inflate(R.layout.fragment_search_n, container, false);
        showTitleBar = false;
        viewFinder = new ViewFinder(view);
        viewFinder.findView(R.id.iv_right_btn).setOnClickListener(this);
        viewFinder.findView(R.id.search_clear_btn).setOnClickListener(this);
        viewFinder.findView(R.id.iv_his_del).setOnClickListener(this);
        clearButton = (ImageView) viewFinder.findView(R.id.search_clear_btn);
        searchInput = (EditText) viewFinder.findView(R.id.search_input_edit);
        if (!TextUtils.isEmpty(keyword)) {
            // The incoming keyword is shown as the hint, not as text, so getSearchText can fall
            // back to it.
            searchInput.setHint(keyword);
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box hides the results and the clear button. Typing alone never
                // starts a search.
                if (TextUtils.isEmpty(s.toString())) {
                    hideResult();
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The code is 34 ("search_recommend") when the box was empty and the hint was
                // used, and 32 ("search_input") for typed text. The action is consumed even when
                // nothing is searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = getSearchText();
                    if (!TextUtils.isEmpty(keyword)) {
                        int sourceType = TextUtils.isEmpty(searchInput.getText().toString()) ?
                                34 : 32;
                        search(keyword, sourceType);
                    }
                    return true;
                }
                return false;
            }
        });

        recentList = (RecyclerView) viewFinder.findView(R.id.rv_recent);
        hotList = (RecyclerView) viewFinder.findView(R.id.rv_hot);
        historyDelete = (ImageView) viewFinder.findView(R.id.iv_his_del);

        // Runs after historyDelete is found, because initHistoryList may hide it.
        initHistoryList();
        initHotList();

        // A banner entry searches right away with 30 ("search_banner"). This comes after
        // initHistoryList because saveHistory needs historyAdapter.
        if (fromBanner && !TextUtils.isEmpty(keyword)) {
            search(keyword, 30);
        }
        return view;

    }

    /**
     * History is saved and the box filled before the results are shown. setText fires
     * afterTextChanged with the non-empty keyword, so the clear button appears and the results are
     * not hidden. The cursor moves to the end of the text.
     */
    private void search(String keyword, int sourceType) {
        saveHistory(keyword);
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        showResult(keyword, sourceType);
    }
}
