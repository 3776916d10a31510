/*
 * Lists downloaded audio collections in the shared manage list, loaded from the download manager's
 * audio list. Deletion goes through the favourite data manager with the audio type, and a tap
 * opens the download page of the chosen collection.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SelectableItem;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.store.mgr.DataMgr;
import com.melnodex.child.story.store.mgr.builder.DownListBuilder;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.manage.DownCollAdapter;
import com.melnodex.child.story.ui.adapter.manage.DuoAdapter;

import java.util.ArrayList;

public class AudioDownCollFrg extends BaseManageFrg {
    public static AudioDownCollFrg newInstance() {
        return new AudioDownCollFrg();
    }

    @Override
    protected DuoAdapter createAdapter() {
        return new DownCollAdapter(getActivity());
    }

    @Override
    protected DuoList<SelectableItem> loadData() {
        return DownListBuilder.build(DataMgr.getInstance().getDownMgr().getList(DataMgr.TYPE_AUDIO));
    }

    @Override
    protected boolean removeItems(ArrayList<CommonBean> items) {
        // This result decides whether the base class removes the selected rows from the adapter.
        return FavDataMgr.getInstance().remove(items, DataMgr.TYPE_AUDIO);
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频合集";
    }

    @Override
    protected void onItemClick(int position, View view) {
        // Reads the item straight from the list rather than through getItem, so position must be
        // in range.
        SelectableItem item = adapter.getItems().get(position);
        //重要：防止闪退bug
        if (item.getBean() != null) {
            // The source tag and root id are set only when the row has a bean; the bean is passed
            // on in either case.
            item.getBean().mFrPath = "down_audio";
            item.getBean().mRootId = 8;
        }
        MgtContainerActivity.startAudioDownload(getActivity(), item.getBean());
    }
}
