/*
 * Shared shell for screens that list stored items with an edit mode. Clicks on the bars are
 * forwarded to getCurrentPage, and the pages report back through SelectListener so the select all
 * and delete labels can be updated. The activity stays on the EventBus from onCreate to onDestroy,
 * so download events set storeChanged even while it is in the background, and the next onResume
 * leaves edit mode and reloads every page from getPages. Subclasses must make getCurrentPage and
 * getPages usable before onResume runs.
 */
package com.melnodex.child.story.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.messagemgr.event.DownloadEvents;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the management screens (activity_mgt): a title bar whose edit button puts the current
 * page (a BaseManageFrg) into select mode, and an edit bar under the page with select all and
 * delete, showing the selection count the page reports through its SelectListener. Subclasses put
 * their pages into R.id.mgt_content.
 */
public abstract class BaseMgtActivity extends HostActivity
        implements BaseManageFrg.SelectListener, View.OnClickListener {

    private TextView editButton;
    private View editBar;
    private TextView selectAllButton;
    private TextView deleteButton;
    /**
     * Whether the current page is in select mode; the edit button toggles it, and onClick checks
     * it so that leaving is always allowed.
     */
    private boolean editMode = false;
    /**
     * The downloads changed while this screen was open: its pages read their stores again on
     * resume.
     */
    private boolean storeChanged = false;

    /**
     * The page the edit bar works on.
     */
    protected abstract BaseManageFrg getCurrentPage();

    /**
     * All pages of this screen.
     */
    protected abstract List<BaseManageFrg> getPages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgt);
        editButton = findViewById(R.id.mgt_edit);
        editBar = findViewById(R.id.mgt_edit_bar);
        selectAllButton = findViewById(R.id.mgt_select_all);
        deleteButton = findViewById(R.id.mgt_delete);
        findViewById(R.id.mgt_back).setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Registered here and not in onResume, so events posted while another screen is on top
        // still reach this one; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, and edit mode ends before the reload so no selection refers
        // to rows that may be gone. Changes seen while this screen is in front wait for the next
        // resume.
        if (storeChanged) {
            storeChanged = false;
            setEditMode(false);
            for (BaseManageFrg page : getPages()) {
                page.reloadData();
            }
        }
    }

    protected void setPageTitle(String title) {
        ((TextView) findViewById(R.id.mgt_title)).setText(title);
    }

    /**
     * Every page of this screen reports its selection here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Pages restored after a recreate are attached through here too, so they get the listener
        // without the subclass wiring them up.
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseManageFrg) {
            ((BaseManageFrg) fragment).setListener(this);
        }
    }

    /**
     * Puts the current page into select mode with nothing selected and shows the edit bar, or
     * takes it out and hides the bar.
     */
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
        getCurrentPage().clearSelection(editMode);
        editButton.setText(editMode ? R.string.mgt_done : R.string.mgt_edit);
        editBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mgt_back:
                finish();
                break;
            case R.id.mgt_edit:
                // A page without rows has nothing to select.
                if (editMode || getCurrentPage().getItemCount() > 0) {
                    setEditMode(!editMode);
                }
                break;
            case R.id.mgt_select_all:
                getCurrentPage().toggleSelectAll();
                break;
            case R.id.mgt_delete:
                getCurrentPage().deleteSelected();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectedChanged(int totalCount, int selectedCount) {
        // totalCount > 0 keeps an empty page at select all: 0 of 0 does not count as all selected,
        // while 5 of 5 does.
        boolean allSelected = totalCount > 0 && selectedCount == totalCount;
        selectAllButton.setText(allSelected ? R.string.mgt_unselect_all : R.string.mgt_select_all);
        // With 3 selected this shows mgt_delete_count with 3; with none it shows plain mgt_delete.
        deleteButton.setText(selectedCount > 0
                ? getString(R.string.mgt_delete_count, selectedCount) : getString(R.string.mgt_delete));
    }

    /**
     * The last row was deleted: nothing is left to edit.
     */
    @Override
    public void onListEmpty() {
        setEditMode(false);
    }

    /**
     * Downloaded tracks were deleted (on this screen or one opened from it).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDelMsg msg) {
        // Only marks the stores stale; the reload waits for onResume.
        storeChanged = true;
    }

    /**
     * A download moved on or failed; one that finishes adds to the download store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdateUI(DownloadEvents.DownUpdateUIMsg msg) {
        storeChanged = true;
    }
}
