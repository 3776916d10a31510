/*
 * Download-folder picker page titled 选择下载目录. A DirectoryAdapter loads the rows, feeds the list and
 * also handles row taps, and it reloads whenever the page is shown again.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.DirectoryAdapter;
import com.melnodex.ui.widget.PullAndLoadListView;

public class SetDlPathFrg extends BaseTitleFrg {
	private DirectoryAdapter pathAdapter = null;

	@Override
	protected View createBodyView(ViewGroup container) {
		View root = getInflater().inflate(
				R.layout.common_listview_fragment, container, false);
		PullAndLoadListView listView = root
				.findViewById(R.id.content_lv);
        // Pull-to-refresh is off, so rows come only from loadItems.
        listView.setRefreshable(false);
		pathAdapter = new DirectoryAdapter(getSafeActivity());
        pathAdapter.loadItems();
		listView.setAdapter(pathAdapter);
		// The adapter is its own click handler, so choosing a folder is handled inside
		// DirectoryAdapter.
		listView.setOnItemClickListener(pathAdapter);
		return root;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shown again after the folder browser: its rows follow the path chosen there.
		if (!hidden && pathAdapter != null) {
			pathAdapter.loadItems();
		}
	}

	@Override
	protected String getTitle() {
		return "选择下载目录";
	}
}
