/*
 * Shows audio search results on top of SearchBaseFrg and plays a tapped result. parseResponse
 * gives each result the response's CDN host and hands the page to appendList with the server's
 * more-pages flag, and setLoadMore passes such a flag on to the adapter. A tap builds a one-item
 * play list, then either resumes or starts playback before opening PlayActivity.
 */
package com.melnodex.newstory.ui.frg.audio;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.Player;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.newstory.gson.bean.AudioBean;
import com.melnodex.newstory.gson.bean.SearchResultBean;
import com.melnodex.newstory.ui.adapter.audio.SearchAudioAdapter;

import java.util.List;

public class SearchAudioFrg extends SearchBaseFrg {

  @Override
  protected void parseResponse(String response) {
    SearchResultBean bean = GsonHelper.getGson().fromJson(response, SearchResultBean.class);
    // A missing bean or missing audio section shows the empty view, the same as an empty list.
    if (bean == null || bean.getAudio() == null) {
      showEmptyView();
      return;
    }

    List<AudioBean> list = bean.getAudio().getList();
    if (list == null || list.size() == 0) {
      showEmptyView();
      return;
    }

    for (AudioBean item : list) {
      // The host comes once per response, so it is copied onto every item before the page is
      // appended.
      item.setCdnhost(bean.getCdnhost());
    }

    appendList(list, bean.getAudio().getHasMore());
  }

  @Override
  protected void onItemClick(int position) {
     playItem(position);
  }

  private void playItem(int position) {
    DuoList<CommonBean> playList = new DuoList<>();
    // Only the tapped item is queued, so this playback holds just that one result.
    playList.add(AudioBean.toCommonBean(((SearchAudioAdapter)adapter).getItems().get(position)));
    // Same audio already loaded: resume it instead of restarting
    if (MediaPlayerHelper.getCurrentRid() == playList.get(0).mRid) {
      if (!MainPlayCtrl.getInstance().isPlaying()) {
        MainPlayCtrl.getInstance().resume();
      }
    } else {
      // A different audio replaces what is playing, starting at index 0 of the one-item list.
      Player.getInstance().play(playList, buildSearchBean(""), 0);
    }
    // Opened after either branch, so a tap always leads to PlayActivity, even when the audio was
    // already playing.
    PlayActivity.start(getHostActivity(), true, "音频列表页");
  }

  @Override
  protected HeaderFooterAdapter createAdapter() {
    return new SearchAudioAdapter(getHostActivity());
  }
  /**
   * The list bean takes keyword, sourceType and rootId from SearchBaseFrg. Its name is the
   * keyword, and a rootId of 0 or less falls back to 7.
   */
  private CommonBean buildSearchBean(String name) {
    CommonBean listBean = new CommonBean();
    listBean.mRid = -1;
    listBean.mRequestType = sourceType;
    listBean.mSearchKey = keyword;
    listBean.mName = listBean.mSearchKey;
    listBean.mFrPath = getFrPath(listBean.mRequestType);
    listBean.mRootId = rootId > 0 ? rootId : 7;
    return listBean;
  }


  @Override
  protected void setLoadMore(boolean hasMore) {
    ((SearchAudioAdapter)adapter).setHasMore(hasMore);
  }

}
