/*
 * A list page of playable audio built on DuoHomeListViewFrg and a PlayingListAdapter. A row tap
 * copies the adapter's data into a new playlist, hands it to Player with the parent bean and the
 * tapped index, and opens PlayActivity. A row's download button checks DownloadChecker, gives the
 * item one shared DownloadListenerAdapter that redraws single rows, and starts the download
 * through FavDataMgr. A download update event on the main thread refills each item's state from
 * FavDataMgr and refreshes the adapter.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.logic.download.DownloadChecker;
import com.melnodex.child.story.media.Player;
import com.melnodex.child.story.messagemgr.event.DownloadMsgs;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.PlayingListAdapter;
import com.melnodex.child.story.ui.controller.DownloadListenerAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The audio list of the item in the arguments (an album, or the hot stories): a tap plays the
 * list from that audio and opens the player, a row's download button downloads it. The page
 * shows a title bar with the item's name unless the arguments hold "showstatus" false, as pages
 * inside another page's tabs do.
 */
public class AudioHomeFrg extends DuoHomeListViewFrg {

	private DownloadListenerAdapter downloadListener;

	{
		// The instance initializer runs before any constructor body, so the title defaults to the
		// parent's name; AudioBookListFrg may overwrite it after construction.
		useCurrentNameAsTitle = true;
	}

	@Override
	protected boolean hasTitleBar() {
		// A page without arguments always shows the title bar; only an explicit false for
		// "showstatus" hides it.
		return getArguments() == null || getArguments().getBoolean("showstatus", true);
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		return new PlayingListAdapter(getHostActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include the header rows. Example: with one header, a tap at position 3 is
		// adapter index 2.
		int index = position - listView.getHeaderViewsCount();
		if (adapter.getItem(index) == null) {
			return;
		}
		// The playlist is a new DuoList filled from the adapter's data, built fresh on every tap.
		DuoList<CommonBean> playList = new DuoList<CommonBean>();
		playList.appendList(adapter.getData());
		// The tapped index is the start of the playlist, in the same adapter-index space as
		// getItem.
		Player.getInstance(getHostActivity()).setPlaylist(playList, mParentBean, index);
		PlayActivity.start(getHostActivity(), true, "音频列表页");
	}

	/**
	 * The download button of a row, which carries the row's position as tag.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.download_btn) {
			return;
		}
		// The cast requires the adapter to have put an Integer position in the button's tag.
		CommonBean item = adapter.getItem((Integer) v.getTag());
		if (item == null || !DownloadChecker.canDownload(item, getHostActivity(), "download")) {
			return;
		}
		// Made on the first download and then shared by every item this page downloads, so all
		// progress goes to one provider bound to this page's list and adapter.
		if (downloadListener == null) {
			downloadListener = new DownloadListenerAdapter(new DownloadListenerAdapter.ItemProvider() {
				@Override
				public void notifyItemChanged(int position) {
					listView.updateItem(position);
				}

				@Override
				public CommonBean getItem(int position) {
					return adapter.getItem(position);
				}
			});
		}
		// The listener is attached to the bean before the download starts, so the first progress
		// already finds it.
		item.listener = downloadListener;
		FavDataMgr.getInstance().downloadItem(getHostActivity(), item, mParentBean);
	}

	/**
	 * The download store changed: the rows show again which audio is downloaded.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Download_Update(DownloadMsgs.DownloadUpdateMsg msg) {
		// Events can arrive before the adapter is created, so they are ignored until then.
		if (adapter == null) {
			return;
		}
		for (CommonBean item : adapter.getData()) {
			FavDataMgr.getInstance().fillItemState(item);
			// A removed download shows its download button again.
			if (item.mDownload == 0 && !FavDataMgr.getInstance().isDownloading(item.mRid)) {
				// Without this reset a row could keep showing its old progress after its download
				// was removed.
				item.mDlProgress = 0;
			}
		}
		// A single full refresh after the loop redraws every row at once, instead of once per
		// changed item.
		adapter.refresh();
	}
}
