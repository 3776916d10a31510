/*
 * Base for list pages that show stored items with a select-and-delete mode. onCreateView inflates
 * a shared layout and asks the subclass for its empty view, state, adapter and rows, then lets it
 * finish setup. reloadData refills the adapter and shows or hides the empty view. Taps either go
 * to the subclass or toggle selection, and each change to the selected count passes through
 * setSelectedCount so the listener stays in step. deleteSelected hands the chosen beans to the
 * subclass and drops them from the adapter only on success.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SelectableItem;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.adapter.manage.DuoAdapter;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseManageFrg extends Fragment {
    protected RecyclerView recyclerView;
    protected DuoAdapter adapter;
    /**
     * Number of rows currently selected, changed by the click handler, toggleSelectAll,
     * clearSelection and the resets in reloadData and deleteSelected.
     */
    protected int selectedCount = 0;
    /**
     * Optional owner callback; every use checks it for null.
     */
    protected SelectListener listener;

    protected abstract boolean removeItems(ArrayList<CommonBean> removeList);

    protected abstract DuoAdapter createAdapter();

    protected abstract String getSelectHint();

    /**
     * The inflated root; the empty view is added to it the first time the list is empty.
     */
    private ViewGroup container;

    /**
     * 因为EmptyView是后加进去的
     * 如果不进行AddView判断，会发生重复添加的异常
     */
    private boolean emptyAdded = false;
    /**
     * Built once per onCreateView by createEmptyView, which subclasses may override.
     */
    private View emptyView;

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before reloadData, which writes the rows into it.
        adapter = createAdapter();
        this.reloadData();
        adapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Outside select mode a tap is the subclass's normal open action.
                if (!adapter.isSelectMode()) {
                    BaseManageFrg.this.onItemClick(position, v);
                    return;
                }

                // toggleSelected returns the row's new state, so the count rises by one when the
                // row becomes selected and falls by one when it is cleared; with 2 selected,
                // tapping an unselected row gives 3.
                boolean isSelected = adapter.toggleSelected(position, true);
                setSelectedCount(selectedCount + (isSelected ? 1 : -1));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void updateEmptyView() {
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            // Added only once; after that only its visibility changes.
            if (!emptyAdded && emptyView.getParent() == null) {
                container.addView(emptyView);
                emptyAdded = true;
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the view but keeps its space in the layout.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * By default a tap does nothing; subclasses override this to open the item.
     */
    protected void onItemClick(int position, View view) {

    }

    /**
     * Runs before the adapter is created and the first load, for state that loadData needs.
     */
    protected void initViews() {

    }


    /**
     * Runs last in onCreateView, after the first load.
     */
    protected void onViewReady(View rootView) {

    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void deleteSelected() {
        // With nothing selected only the hint is shown and nothing is removed.
        if (selectedCount == 0) {
            ToastUtils.show(getSelectHint());
            return;
        }

        ArrayList<CommonBean> removeArray = new ArrayList<>();
        DuoList<SelectableItem> keepList = new DuoList<>();
        DuoList<SelectableItem> items = adapter.getItems();
        for (SelectableItem item : items) {
            // Selected rows without a bean are kept rather than removed.
            if (item.selected && item.getBean() != null) {
                removeArray.add(item.getBean());
            } else {
                keepList.add(item);
            }
        }

        // Rows leave the adapter only if the subclass reports success; on false the list and the
        // selection stay as they were.
        if (removeItems(removeArray)) {
            adapter.setItems(keepList);
            updateEmptyView();
            // An emptied list is reported to the listener in place of a count update, so in that
            // case the count is not reset.
            if (keepList.size() == 0) {
                if (listener != null) {
                    listener.onListEmpty();
                }
            } else {
                setSelectedCount(0);
            }
        }

    }

    public int getItemCount() {
        if (adapter == null)
            return 0;
        // Zero before the adapter exists or while it holds no list.
        List items = adapter.getItems();
        return items != null ? items.size() : 0;
    }

    protected View createEmptyView() {
        // Default empty page; its button opens the category page and closes the hosting activity.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        ViewUtils.setupButton(emptyView, R.id.btn_action,  getString(R.string.his_empty_audio_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openCategory(getActivity(), 0, "儿歌");
                getActivity().finish();
            }
        });
        ViewUtils.setText(emptyView, R.id.empty_indicate_tv, getString(R.string.hint_empty_audio));
        ImageView imageView = emptyView.findViewById(R.id.empty_iv);
        imageView.setImageResource(R.drawable.ic_empty_audio);
        return emptyView;
    }


    public void reloadData() {
        final DuoList<SelectableItem> items = loadData();
        // A null result from loadData becomes an empty list, which then shows the empty view.
        adapter.setItems(items != null ? items : new DuoList<SelectableItem>());
        // Any selection is dropped because the rows it pointed to have been replaced.
        if (selectedCount > 0)
            setSelectedCount(0);
        updateEmptyView();
    }

    /**
     * 加载数据
     */
    protected abstract DuoList<SelectableItem> loadData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_audio_his, container, false);
        // container and emptyView are set before setupRecycler, because its reloadData call runs
        // updateEmptyView. initViews also runs first, so subclass state is ready for loadData.
        this.container = (ViewGroup) rootView;
        recyclerView = rootView.findViewById(R.id.rv);
        emptyView = createEmptyView();
        initViews();
        setupRecycler();
        onViewReady(rootView);
        return rootView;
    }

    public void toggleSelectAll() {
        int selectableCount = adapter.getSelectableCount();
        ArrayList<SelectableItem> items = adapter.getItems();
        // Works as a toggle: when every selectable row is already selected, all are cleared,
        // otherwise all are selected; with 4 selectable and 4 selected it clears to 0, and with 2
        // selected it selects all 4.
        if (selectedCount == selectableCount) {
            for (SelectableItem item : items) {
                item.selected = false;
            }
            setSelectedCount(0);
        } else {
            for (SelectableItem item : items) {
                item.selected = true;
            }
            setSelectedCount(selectableCount);
        }
        // One full refresh after the flags were changed directly.
        adapter.notifyDataChanged();
    }

    public void clearSelection(boolean selectMode) {
        // Every flag is cleared whichever mode is being set.
        ArrayList<SelectableItem> items = adapter.getItems();
        for (SelectableItem item : items) {
            item.selected = false;
        }

        adapter.setSelectMode(selectMode);
        setSelectedCount(0);
    }

    public void setSelectedCount(int count) {
        this.selectedCount = count;
        // Passes the selectable total along with the count, so the listener can compare the two.
        if (listener != null)
            listener.onSelectedChanged(adapter.getSelectableCount(), this.selectedCount);
    }

    /**
     * Host callbacks: onSelectedChanged fires on every count change, and onListEmpty fires when a
     * deletion leaves no rows.
     */
    public interface SelectListener {
        void onSelectedChanged(int totalCount, int selectedCount);

        void onListEmpty();
    }
}
