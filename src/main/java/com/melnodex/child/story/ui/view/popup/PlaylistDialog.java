/*
 * A dialog that lists the player's queue through PlayingListAdapter. show() hands the adapter the
 * current queue, and between onStart and onStop a MainPlayCtrl listener redraws the rows when the
 * item changes or playback stops. A row tap restarts the player at that position of the same queue
 * and book. A download button first passes a duplicate check and DownloadChecker, then FavDataMgr
 * queues the download with this dialog listening for its updates.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.logic.download.DownloadChecker;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.Player;
import com.melnodex.child.story.media.SimplePlayStateListener;
import com.melnodex.child.story.ui.adapter.PlayingListAdapter;
import com.melnodex.child.story.ui.controller.DownloadListenerAdapter;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;

/**
 * The player's queue (MediaPlayerHelper.mChapterList) with the playing row marked and each row's
 * download state. A tap on a row plays it; a row's download button downloads it.
 */
public class PlaylistDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    private FragmentActivity activity;
    private PlayingListAdapter adapter;

    /**
     * With animate, the playing row shows the animated icon in playing_audio_color.
     */
    public PlaylistDialog(FragmentActivity activity, int themeResId, boolean animate) {
        super(activity, themeResId);
        this.activity = activity;
        setContentView(R.layout.dialog_playlist);
        adapter = new PlayingListAdapter(activity, animate);
        // This dialog is the adapter's click listener for the rows' download buttons; see onClick.
        adapter.setClickListener(this);
        ListView listView = findViewById(R.id.lv_playlist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /** Lists the queue as it is now. */
    @Override
    public void show() {
        // Set on every show, so reopening the dialog after the queue has changed lists the new
        // queue.
        adapter.setData(queue());
        super.show();
    }

    /** The player only ever sets a DuoList. */
    private static DuoList<CommonBean> queue() {
        // At run time the cast checks only DuoList, not its element type.
        return (DuoList<CommonBean>) MediaPlayerHelper.mChapterList;
    }

    // While shown, the rows follow song changes and the end of playback.
    @Override
    protected void onStart() {
        super.onStart();
        // Added on start and removed on stop, so the controller calls into the dialog only while
        // it is shown.
        MainPlayCtrl.getInstance().addListener(playListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainPlayCtrl.getInstance().removeListener(playListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is a row of the list given to the adapter in show(); it is played together with
        // the current book.
        Player.getInstance().play(queue(), MediaPlayerHelper.mCurBook, position);
    }

    /**
     * The download button of a row; its tag is the row position.
     */
    @Override
    public void onClick(View v) {
        // The button must carry its row position as an Integer tag, which is turned back into the
        // row's bean.
        CommonBean bean = adapter.getItem((Integer) v.getTag());
        // The checks run in order: an item already downloading only gets a toast, DownloadChecker
        // may then refuse, and only after both is the download queued.
        if (FavDataMgr.getInstance().isDownloading(bean.mRid)) {
            ToastUtils.show("已在下载列表中，请稍候");
            return;
        }
        if (!DownloadChecker.check(bean, activity, "download")) {
            return;
        }
        ToastUtils.show(ScreenConfig.getString(R.string.toast_begin_download_song) + bean.mName);
        // Set before addDownload so that updates for this bean reach downloadListener, which
        // redraws the list.
        bean.listener = downloadListener;
        FavDataMgr.getInstance().addDownload(activity, bean, MediaPlayerHelper.mCurBook);
    }

    private SimplePlayStateListener playListener = new SimplePlayStateListener() {
        @Override
        public void onPlayItemChanged(boolean fromPlayCtrl, CommonBean newItem) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onStopped() {
            adapter.notifyDataSetChanged();
        }
    };

    private DownloadListenerAdapter downloadListener = new DownloadListenerAdapter(new DownloadListenerAdapter.ItemProvider() {
        @Override
        public void notifyItemChanged(int position) {
            // Any changed position redraws the whole list, because the adapter is refreshed only
            // through notifyDataSetChanged.
            adapter.notifyDataSetChanged();
        }

        @Override
        public CommonBean getItem(int position) {
            return adapter.getItem(position);
        }
    });
}
