/*
 * Lists the items FavDataMgr reports as downloading, by name and progress. The fragment registers
 * with the default EventBus in onCreate and unregisters in onDestroy, so progress and finish
 * events reach it for the whole fragment life. Each event calls refresh, which copies the current
 * downloading items into a new DuoList and hands it to the adapter. refresh does nothing until
 * createBodyView has made the adapter; createBodyView then calls it once to fill the first list.
 */
package com.melnodex.child.story.ui.frg.down;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.messagemgr.event.DownloadEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The downloads in progress, each with its percentage. The list is read again on every progress
 * report and when a download finishes, which takes it off the list.
 */
public class VideoDowningFrg extends BaseTitleFrg {
    private DowningAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so events can arrive before any body
        // exists; the null check in refresh covers that time.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getTitle() {
        return "正在下载";
    }

    @Override
    protected View createBodyView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.frg_video_downing, container, false);
        ListView listView = root.findViewById(R.id.lv_downing);
        // tv_empty shows in place of the list while the adapter has no rows.
        listView.setEmptyView(root.findViewById(R.id.tv_empty));
        adapter = new DowningAdapter(getHostActivity());
        listView.setAdapter(adapter);
        refresh();
        return root;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents.DownUpdateUIMsg msg) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownFinMsg msg) {
        refresh();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        // A new list object each time, so the adapter holds no reference to the list the manager
        // returned.
        DuoList<CommonBean> items = new DuoList<CommonBean>();
        items.addAll(FavDataMgr.getInstance().getDownloadingItems());
        adapter.setData(items);
    }

    private static class DowningAdapter extends BaseListAdapter<CommonBean> {

        DowningAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list passes one back; both texts are set every time, so a
            // reused row never shows an old item.
            if (convertView == null) {
                convertView = inflater().inflate(R.layout.item_video_downing, parent, false);
            }
            // The item at this row fills the two texts; an mDlProgress of 42, for example, reads
            // 42%.
            CommonBean item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.mName);
            ((TextView) convertView.findViewById(R.id.tv_progress)).setText(item.mDlProgress + "%");
            return convertView;
        }
    }
}
