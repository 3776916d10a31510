/*
 * Shows the audio play history in the shared manage list, loaded from the history manager and
 * rebuilt on every resume. Deleted rows are handed to the history manager, and a tap opens the
 * track's page tagged as coming from the history.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SelectableItem;
import com.melnodex.child.story.store.mgr.DataMgr;
import com.melnodex.child.story.store.mgr.builder.HisListBuilder;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.manage.DuoAdapter;
import com.melnodex.child.story.ui.adapter.manage.HisAdapter;

import java.util.ArrayList;

public class AudioHisFrg extends BaseManageFrg {

    public static AudioHisFrg newInstance() {
        return new AudioHisFrg();
    }

    @Override
    protected DuoAdapter createAdapter() {
        return new HisAdapter(getActivity());
    }

    @Override
    protected DuoList<SelectableItem> loadData() {
        return HisListBuilder.build(DataMgr.getInstance().getHisMgr().getList(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so tracks played meanwhile show in the history.
        reloadData();
    }

    @Override
    protected boolean removeItems(ArrayList<CommonBean> items) {
        // Returns true whatever the manager does, so the base class always removes the selected
        // rows from the adapter.
        DataMgr.getInstance().getHisMgr().remove(items, true);
        return true;
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频";
    }

    @Override
    protected void onItemClick(int position, View view) {
        // Reads the list directly, so position must be in range; the bean is then tagged with its
        // source and root id 8 before the page opens.
        SelectableItem item = adapter.getItems().get(position);
        CommonBean bean = item.getBean();
        bean.mFrPath = "his_audio";
        bean.mRootId = 8;
        ContainerActivity.start(getActivity(), bean, item.getSource());
    }
}
