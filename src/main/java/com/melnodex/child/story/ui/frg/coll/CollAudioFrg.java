/*
 * Lists the audio collections the user has collected, using the shared selectable manage list.
 * Rows come from the collection manager's audio list and are rebuilt on every resume. Deletion
 * goes through the same manager, and tapping a row outside select mode opens the collection in the
 * container activity.
 */
package com.melnodex.child.story.ui.frg.coll;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SelectableItem;
import com.melnodex.child.story.store.mgr.DataMgr;
import com.melnodex.child.story.store.mgr.builder.CollListBuilder;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.coll.CollAudioAdapter;
import com.melnodex.child.story.ui.adapter.manage.DuoAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;

public class CollAudioFrg extends BaseManageFrg {

    public static CollAudioFrg newInstance() {
        return new CollAudioFrg();
    }

    @Override
    protected DuoAdapter createAdapter() {
        return new CollAudioAdapter(getActivity());
    }


    @Override
    protected View createEmptyView() {
        // Differs from the base empty view only in its hint text; the button likewise opens the
        // category page and closes the current activity.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        ViewUtils.setupButton(emptyView, R.id.btn_action,  getString(R.string.his_empty_audio_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openCategory(getActivity(), 0, "儿歌");
                getActivity().finish();
            }
        });
        ViewUtils.setText(emptyView, R.id.empty_indicate_tv, getString(R.string.hint_empty_audio_coll));
        ImageView imageView = emptyView.findViewById(R.id.empty_iv);
        imageView.setImageResource(R.drawable.ic_empty_audio);
        return emptyView;
    }

    @Override
    protected DuoList<SelectableItem> loadData() {
        return CollListBuilder.build(DataMgr.getInstance().getCollMgr().getList(DataMgr.TYPE_AUDIO));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from the manager each time the page comes back to the front, so
        // collections added elsewhere appear; reloadData also resets the selection count.
        reloadData();
    }

    @Override
    protected boolean removeItems(ArrayList<CommonBean> items) {
        // The manager's result decides whether the base class drops the rows from the adapter.
        return DataMgr.getInstance().getCollMgr().remove(items);
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频合集";
    }

    @Override
    protected void onItemClick(int position, View view) {
        SelectableItem item = adapter.getItem(position);
        // A null item ends the click without logging or navigating.
        if (item == null) {
            return;
        }
        ShareHelper.logCollectionClick("coll_audio");
        CommonBean bean = item.getBean();
        // Tags the bean with where it was opened from and a root id of 8 before it is passed on.
        bean.mFrPath = "coll_audio";
        bean.mRootId = 8;
        ContainerActivity.start(getActivity(), bean, item.getSource());
    }
}
