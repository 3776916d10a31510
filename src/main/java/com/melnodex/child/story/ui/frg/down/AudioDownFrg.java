/*
 * Lists the downloaded tracks of one collection and plays them when a row is tapped. initViews
 * builds the collection bean from the arguments, and loadData uses its id to fetch the tracks. A
 * player listener added in onViewReady and removed in onDestroy marks the row that is playing.
 * Deleting every row tells the data manager to clear the whole collection instead of single
 * tracks.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SelectableItem;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.store.mgr.DataMgr;
import com.melnodex.child.story.store.mgr.builder.PlayListBuilder;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.Player;
import com.melnodex.child.story.media.PlayStateNotifier;
import com.melnodex.child.story.media.SimplePlayStateListener;
import com.melnodex.child.story.ui.adapter.manage.AudioDownAdapter;
import com.melnodex.child.story.ui.adapter.manage.DuoAdapter;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;

import java.util.ArrayList;

public class AudioDownFrg extends BaseManageFrg {

    /**
     * The collection these tracks belong to; it is non-null after initViews, which the base class
     * runs before loadData.
     */
    private CommonBean bean;

    public static AudioDownFrg newInstance() {
        return new AudioDownFrg();
    }

    @Override
    protected DuoAdapter createAdapter() {
        return new AudioDownAdapter(getActivity());
    }

    @Override
    protected void initViews() {
        Bundle arguments = getArguments();
        // Starts from an empty bean so the fields below can be set even when no arguments were
        // passed.
        bean = new CommonBean();
        if (arguments != null)
            bean = CommonBean.getBeanFmBundle(arguments);
        bean.mRootId = 8;
        bean.mResType = SourceType.Melnodex;//默认为待频道类型
    }

    @Override
    protected DuoList<SelectableItem> loadData() {
        return PlayListBuilder.build(DataMgr.getInstance().getPlayMgr().getList(bean.mRid));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener object added in onViewReady, so the player stops calling into
        // this fragment once it is destroyed.
        MainPlayCtrl.getInstance(getActivity()).removeListener(playListener);
    }

    @Override
    protected boolean removeItems(ArrayList<CommonBean> items) {
        // True only for a non-empty selection that covers every row: 5 selected out of 5 rows
        // gives true, 3 out of 5 gives false, and an empty or null list gives false.
        boolean isClearList = items != null && items.size() != 0 && items.size() == adapter.getItemCount();
        FavDataMgr.getInstance().remove(items, isClearList, bean, DataMgr.TYPE_AUDIO);
        // Always reports success, so the base class removes the rows whatever the manager did.
        return true;
    }

    @Override
    protected void onViewReady(View rootView) {
        rootView.findViewById(R.id.v_floating_aucio).setVisibility(View.VISIBLE);
        MainPlayCtrl.getInstance(getActivity()).addListener(playListener);
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频";
    }

    @Override
    protected void onItemClick(int position, View view) {
        // The whole list goes to the player, not just the tapped row, with hasMore set to false,
        // and position picks the starting track.
        DuoList<CommonBean> allCommonBeans = SelectableItem.fromItems(adapter.getItems());
        allCommonBeans.setHasMore(false);
        Player.getInstance(getActivity()).play(allCommonBeans, bean, position);
    }

    /**
     * 播放状态改变监听器
     */
    private PlayStateNotifier.PlayStateListener playListener = new SimplePlayStateListener() {

        @Override
        public void onStateChanged(boolean isPlaying, CommonBean curBean) {
            // Skips the update while the list is not yet built.
            if (null == adapter || null == adapter.getItems()) {
                return;
            }

            for (int i = 0; i < adapter.getItemCount(); i++) {
                CommonBean bean = adapter.getItem(i).getBean();
                if (bean != null && !bean.mIsAd) {
                    boolean wasPlaying = bean.mIsPlaying;
                    // A row counts as playing when its id matches the id held by the media helper.
                    bean.mIsPlaying = bean.mRid == MediaPlayerHelper.mRid;
                    //只有在状态改变的时候才进行更新,避免无故更新
                    if (wasPlaying ^ bean.mIsPlaying) {
                        // For example, switching from track A to track B refreshes only those two
                        // rows.
                        adapter.notifyItemChanged(i);
                    }
                }

            }
        }
    };
}
