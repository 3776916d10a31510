/*
 * Shows one audio album: a header with the cover (plus a blurred copy), title, play count and a
 * collect button, above a paged track list, and hands that list to the shared player. Pages come
 * from the base class's load cycle: createRequest builds the request, parseResponse turns the JSON
 * into CommonBean items, and appendAudioList merges them into the adapter and audioList. The first
 * successful page also fills the header fields of mParentBean. A play-state listener registered in
 * createContentView and removed in onDestroy keeps the play button and the playing row in step
 * with the player. The flags coverLoaded, needAutoPlay and needScroll make the header refresh,
 * playlist preload and scroll-to-playing each happen at most once per run.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.util.CountFormatter;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.parser.ItemParser;
import com.melnodex.child.story.data.parser.ListItemParser;
import com.melnodex.child.story.logic.download.DownloadChecker;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.PlayStateNotifier;
import com.melnodex.child.story.media.Player;
import com.melnodex.child.story.media.SimplePlayStateListener;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.controller.DownloadListenerAdapter;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;
import com.melnodex.child.story.ui.util.loadImage.RoundCornerTransform;
import com.melnodex.newstory.gson.bean.AudioBean;
import com.melnodex.newstory.gson.bean.AudioListBean;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.List;

import common.app.data.base.UrlBuilder;
import jp.wasabeef.glide.transformations.BlurTransformation;
import org.json.JSONObject;

/**
 * Serves as click listener for both its own header buttons and the child views of adapter rows,
 * and as item-click listener of the list.
 */
public class AudioHomeToVideoFrgN extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = AudioHomeToVideoFrgN.class.getSimpleName();

    private PullAndLoadListView listView;
    private AudioListAdapter adapter;
    /**
     * Kept in step with the adapter: the first page replaces both and later pages are appended to
     * both, ad entries included, so it is the source for building play lists.
     */
    private DuoList<CommonBean> audioList = new DuoList<>();
    private RecyclerView recyclerView;

    private ImageView blurCoverView;
    private ImageView coverView;
    private TextView audioNumsView;
    private TextView titleView;
    private TextView countsView;
    private TextView playCountView;
    private TextView collectView;
    private TextView playAllView;
    private ImageView playAllIconView;
    /**
     * Taken from the response's track total and shown only when it is above zero.
     */
    private int trackCount = 0;

    /**
     * Registered in createContentView and removed in onDestroy; without the removal the player
     * would keep calling into a dead fragment.
     */
    PlayStateNotifier.PlayStateListener playerListener = new PlayerListener();
    /**
     * Created once in updateHeader and attached to an item when its download starts, so download
     * events can refresh that item's row.
     */
    private DownloadListenerAdapter controller = null;

    /**
     * Makes the first successful response overwrite the header fields of mParentBean; later pages
     * leave them alone.
     */
    private boolean coverLoaded = false;
    /**
     * Compared against item mRid values in updatePlayerList, and a value above zero enables the
     * history preload in appendAudioList.
     */
    private int startIndex;
    /**
     * Stays true until the list has been scrolled to the playing item, or until a page shows this
     * album is not the player's current one.
     */
    private boolean needScroll = true;
    private boolean needAutoPlay = true;

    /**
     * Zero until the posted runnable in initListView measures the list after layout.
     */
    private int listHeight;
    private ItemParser<CommonBean> parser;

    public static AudioHomeToVideoFrgN newInstance(CommonBean item) {
        return newInstance(item,0);
    }

    /**
     * The one-argument overload passes 0, which keeps the history preload in appendAudioList
     * switched off.
     */
    public static AudioHomeToVideoFrgN newInstance(CommonBean item, int startIndex) {
        AudioHomeToVideoFrgN frg = new AudioHomeToVideoFrgN();
        frg.mParentBean = item;
        frg.startIndex = startIndex;
        return frg;
    }

    /**
     * Built on first use and then reused, so every caller gets the same parser.
     */
    protected ItemParser<CommonBean> getParser() {
        if (null == parser) {
            parser = new ListItemParser<>();
        }
        return parser;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        showTitleBar = false;
        // Lets the page draw under the status bar; onDestroy swaps these flags for a light status
        // bar.
        getHostActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ViewGroup contentView = (ViewGroup) getInflater().inflate(R.layout.frg_audio_to_video, container, false);

        blurCoverView = contentView.findViewById(R.id.iv_blur_cover);
        coverView = contentView.findViewById(R.id.iv_cover);
        titleView = contentView.findViewById(R.id.tv_title);
        countsView = contentView.findViewById(R.id.tv_counts);
        playCountView = contentView.findViewById(R.id.tv_play_count);
        collectView = contentView.findViewById(R.id.tv_coll);
        playAllView = contentView.findViewById(R.id.tv_play_all);
        playAllIconView = contentView.findViewById(R.id.iv_play_all);
        audioNumsView = contentView.findViewById(R.id.tv_audio_nums);

        contentView.findViewById(R.id.v_back).setOnClickListener(this);
        contentView.findViewById(R.id.tv_coll).setOnClickListener(this);
        contentView.findViewById(R.id.v_play_outer).setOnClickListener(this);

        initListView(contentView);

        // Header is filled now only if the parent bean already has an image; otherwise
        // parseResponse fills it from the first page.
        if (null != mParentBean && !TextUtils.isEmpty(mParentBean.mImgUrl)) {
            updateHeader();
        }

        setState(STATE_CONTENT);

        MainPlayCtrl.getInstance().addListener(playerListener);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Only adapter row children carry a tag, holding the row position as text; untagged views
        // are the page's own buttons.
        if(v.getTag() != null) {
            int position = Integer.parseInt(v.getTag().toString());
            CommonBean item = adapter.getItem(position);
            switch (v.getId()) {
                case R.id.iv_share:
                    ShareHelper.shareBean(getHostActivity(), item, mParentBean, mParentBean.mFrPath, ShareHelper.TYPE_SHARE_AUDIO);
                    break;
                case R.id.download_btn:
                    // When the checker refuses, nothing is shown, started or tracked.
                    if (!DownloadChecker.canDownload(item, getHostActivity(), "download")) {
                        break;
                    }
                    ToastUtils.show(ScreenConfig.getString(R.string.toast_begin_download_song) + item.mName);
                    // Attaching the controller lets the download report progress back to this
                    // item's row.
                    item.listener = controller;
                    FavDataMgr.getInstance().downloadItem(getHostActivity(), item, mParentBean);

                    UserActionTracker.trackDownload(item.mRid, mParentBean.mRid, true,
                            mParentBean.mFrPath, mParentBean.mRootId, 1, SourceType.Melnodex);
                    break;
            }
            return;
        }

        switch (v.getId()) {
            case R.id.v_back:
                exitPage();
                break;
            case R.id.tv_coll:
                toggleFavorite();
                break;
            case R.id.v_play_outer:
                playOrToggle();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the listener here stops player callbacks from touching views of a destroyed
        // fragment.
        MainPlayCtrl.getInstance(getActivity()).removeListener(playerListener);
        getHostActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playItem(position, true);
    }

    /**
     * Reads the state before changing it, so the toast text and the tracked new state (!isFav)
     * both describe the result of the toggle; the header is redrawn from FavDataMgr afterwards.
     */
    protected void toggleFavorite() {
        if (null != mParentBean) {
            boolean isFav = FavDataMgr.getInstance().isCollected(mParentBean);
            int toastText = R.string.toast_downlaod_delete;
            if (isFav) {
                FavDataMgr.getInstance().removeCollection(mParentBean);
            } else {
                FavDataMgr.getInstance().addCollection(getHostActivity(), mParentBean);
                toastText = R.string.toast_begin_download;
            }
            UserActionTracker.trackCollect(mParentBean.mRid, mParentBean.mRid, !isFav,
                    mParentBean.mFrPath, mParentBean.mRootId, mParentBean.mRequestType, SourceType.Melnodex);

            ToastUtils.show(ScreenConfig.getString(toastText) + mParentBean.mName);
            mParentBean.mIsFavorite = !mParentBean.mIsFavorite;
            updateCollectState();
        }
    }

    public boolean isFromHistory() {
        if (null == mParentBean) {
            return false;
        }

        // Treats the page as opened from history only for these two path values of the parent
        // bean.
        return TextUtils.equals(mParentBean.mFrPath, "his_audio_user") || TextUtils.equals(mParentBean.mFrPath, "his_audio");
    }

    private void updateCounts() {
        // For example, 12 tracks shows "共12集" and "共12个音频".
        countsView.setText(String.format("共%d集", trackCount));
        audioNumsView.setText(String.format("共%d个音频", trackCount));
    }

    private void updateCollectState() {
        // Reads the stored collection state from FavDataMgr, not the mIsFavorite flag of the bean.
        if (FavDataMgr.getInstance().isCollected(mParentBean)) {
            collectView.setText("已收藏");
            collectView.setBackgroundResource(R.drawable.bg_audio_coll);
        } else {
            collectView.setText("收藏专辑");
            collectView.setBackgroundResource(R.drawable.bg_audio_uncoll);
        }
    }

    /**
     * Without an image URL both cover views use the default drawable; with one, the same joined
     * CDN URL is loaded twice, once with round corners of 4 and once blurred (radius 25, sampling
     * 10).
     */
    private void updateHeader() {
        if (TextUtils.isEmpty(mParentBean.mImgUrl)) {
            Glide.with(getHostActivity()).load(R.drawable.ic_audio_play_default).apply(RequestOptions.bitmapTransform(new RoundCornerTransform(4))).into(coverView);
            Glide.with(getHostActivity()).load(R.drawable.ic_audio_play_default).apply(RequestOptions.bitmapTransform(new BlurTransformation(25,10))).into(blurCoverView);
        } else {
            ImageLoaderProxy.getInstance().displayWithOptions(coverView,
                    UrlBuilder.join(mParentBean.cdnhost, mParentBean.mImgUrl),
                    ImageLoaderProxy.createOptions(R.drawable.ic_audio_rec_default, 4));

            Glide.with(getHostActivity()).load(UrlBuilder.join(mParentBean.cdnhost, mParentBean.mImgUrl)).apply(RequestOptions.bitmapTransform(new BlurTransformation(25,10))).into(blurCoverView);
        }

        titleView.setText(mParentBean.mName);
        playCountView.setText(CountFormatter.format(mParentBean.mPlayCount));
        playCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        playCountView.setCompoundDrawablePadding(5);
        updateCollectState();
        // Built only once; its provider reads adapter items by index and redraws the matching list
        // row.
        if (null == controller) {
            controller = new DownloadListenerAdapter(new DownloadListenerAdapter.ItemProvider() {
                @Override
                public void notifyItemChanged(int index) {
                    listView.updateItem(index);
                }

                @Override
                public CommonBean getItem(int index) {
                    return adapter.getItem(index);
                }
            });
        }
    }

    private void exitPage() {
        // When hosted alone in ContainerActivity the whole activity is closed; otherwise
        // navigation goes back one step.
        if(getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            NavigationUtils.goBack(getHostActivity());
        }
    }

    private void playOrToggle() {
        // If another album is current, playback starts at list position 0 without opening the play
        // screen; for this album the button just toggles play and pause.
        if (mParentBean.mRid != MediaPlayerHelper.mBookId) {
            playItem(0, false);
        } else {
            MainPlayCtrl.getInstance(getHostActivity()).togglePlayPause();
        }
    }

    /**
     * Skips work when this album is already loaded in the player. Otherwise builds a list with ads
     * removed and starts it at the first item whose rid equals startIndex, or -1 if none matches.
     * Example: [A rid 5, ad, B rid 9] with startIndex 9 gives [A, B] and index 1.
     */
    protected void updatePlayerList() {
        if (MediaPlayerHelper.mBookId == mParentBean.mRid) {
            return;
        }

        DuoList<CommonBean> playList = new DuoList<>();
        int listIndex = -1;
        for (int i = 0; i < audioList.size(); i++) {
            CommonBean item = audioList.get(i);
            if (!item.mIsAd) {
                if (listIndex == -1 && item.mRid == startIndex) {
                    listIndex = playList.size();
                }
                playList.add(item);
            }
        }
        // The has-more flag is carried over so the player list can still be extended.
        playList.setHasMore(audioList.HasMore());
        Player.getInstance().setPlaylist(playList, mParentBean, listIndex);
    }

    /**
     * Unlike updatePlayerList, the copy keeps ad entries, so playIndex is the adapter position as
     * clicked.
     */
    private void playItem(int playIndex, boolean showPlayActivity) {
        DuoList<CommonBean> sourcePlayList = new DuoList<>();
        for (int i = 0; i < audioList.size(); i++) {
            sourcePlayList.add(audioList.get(i));
        }
        sourcePlayList.setHasMore(audioList.HasMore());
        // An empty list returns before anything else, so the play screen is not opened either.
        if (sourcePlayList.size() == 0) {
            return;
        }

        // 是否是已经在播放的音频
        if(MediaPlayerHelper.getPlayingRid() == sourcePlayList.get(playIndex).mRid) {
            // Tapping the track already playing only resumes it when paused; it never restarts it.
            if(!MainPlayCtrl.getInstance().isPlaying()){
                MainPlayCtrl.getInstance(getHostActivity()).togglePlayPause();
            }
        } else {
            Player.getInstance(getHostActivity()).setPlaylist(sourcePlayList, mParentBean, playIndex);
        }

        if (showPlayActivity) {
            PlayActivity.start(getHostActivity(), true,"音频列表页");
        }
    }

    @Override
    protected void setPage(int page) {
        // Stores the page number that createRequest uses for the next non-refresh request.
        currentPage = page;
    }

    private void initListView(View view) {
        listView = view.findViewById(R.id.lv_audios);
        // Posted so the height is read after layout; read directly here it would still be zero.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listHeight = listView.getHeight();
            }
        });
        adapter = new AudioListAdapter(getHostActivity(), true);
        adapter.setOnChildClickListener(this);
        // Pull-to-refresh is off; reaching the end of the list calls loadMore instead.
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    @Override
    protected HttpRequest createRequest(boolean isRefresh) {
        // A refresh always asks for page 0 whatever currentPage holds.
        if (isRefresh) {
            return ApiUrls.buildListRequest(mParentBean.mRid, 0, pageSize);
        }
        return ApiUrls.buildListRequest(mParentBean.mRid, currentPage, pageSize);
    }

    @Override
    protected int parseResponse(JSONObject jsonObject, boolean isRefresh) {
        if (null == jsonObject) {
            // A null body counts as a failed request.
            return onRequestFailed();
        }
        final AudioListBean bean = GsonHelper.getGson().fromJson(jsonObject.toString(), AudioListBean.class);
        // The count is updated before the empty check, so the header total can show even when no
        // items come back.
        trackCount = bean.getTracks();
        if(trackCount > 0){
            updateCounts();
        }
        final List<AudioBean> beanList = bean.getList();
        if (beanList == null || beanList.size() == 0) {
            return STATE_EMPTY;
        }

        // A page older than currentPage, or an adapter not yet built, is treated as a failure
        // instead of being appended.
        if (bean.getCurpage() < currentPage || null == adapter) {
            return onRequestFailed();
        }

        final String cdnServer = bean.getCdnhost();
        DuoList<CommonBean> commonList = new DuoList<>();
        commonList.setHasMore(bean.hasMore());
        for (AudioBean audio : beanList) {
            // Each item gets the response's CDN host before conversion so its URLs can be joined
            // later.
            audio.setCdnhost(cdnServer);
            final CommonBean common = AudioBean.toCommonBean(audio);
            FavDataMgr.getInstance().isCollected(common);
            FavDataMgr.getInstance().checkDownloaded(common);
            commonList.add(common);
        }

        if (!coverLoaded) {
            coverLoaded = true;
            needAutoPlay = true;
            // Header data from the first page replaces whatever the parent bean was opened with.
            mParentBean.mImgUrl = bean.getPic();
            mParentBean.cdnhost = bean.getCdnhost();
            mParentBean.mName = bean.getName();
            mParentBean.mPlayCount = bean.getPlaycnt();
            updateHeader();
        }
        return appendAudioList(commonList);
    }

    /**
     * The first page replaces the list, taking its has-more flag from that page; later pages are
     * appended and the flag is read from audioList after the append. Only the first-page path
     * returns STATE_EMPTY for an empty list.
     */
    protected int appendAudioList(DuoList<CommonBean> commonList) {
        if (adapter.isEmpty()) {
            if (commonList == null || commonList.isEmpty()) {
                return STATE_EMPTY;
            }
            adapter.setList(commonList);
            listView.setHasMore(commonList.HasMore());
            audioList = commonList;
        } else {
            audioList.appendList(commonList);
            adapter.addList(commonList);
            listView.setHasMore(audioList.HasMore());
        }
        // Preloads the player only for a page opened from history with a positive startIndex, and
        // only once.
        if (isFromHistory() && startIndex > 0 && needAutoPlay) {
            updatePlayerList();
            needAutoPlay = false;
        }

        // Only when this album is the player's current one does the page try to scroll to the
        // playing track, searching just the newly added page.
        if (mParentBean.mRid == MediaPlayerHelper.mBookId) {
            if (needScroll && MediaPlayerHelper.getCurrentBean() != null) {
                CommonBean playingItem = MediaPlayerHelper.getCurrentBean();
                for (CommonBean result : commonList) {
                    if (result.mRid == playingItem.mRid) {
                        needScroll = false;
                        // Centres the playing row: a list 1000 tall with rows 100 tall gives a gap
                        // of 450.
                        int gap = (listHeight - adapter.getItemHeight()) / 2;
                        listView.setSelectionFromTop(MediaPlayerHelper.mIndex + 1, gap);
                        break;
                    }
                }
                // The playing item is not on this page yet, request the next one
                if (needScroll) {
                    // Each page still lacking the playing item requests the next one, so the chain
                    // ends when the item turns up or a page comes back empty or fails.
                    loadRequest(NetworkUrls.requestBeanList(mParentBean, currentPage + 1, pageSize), false);
                }
            }
        } else {
            // Another album is playing, so the page never scrolls on later pages.
            needScroll = false;
        }
        return STATE_CONTENT;
    }

    /**
     * Reacts to player events only while the fragment is registered.
     */
    class PlayerListener extends SimplePlayStateListener {
        @Override
        public void onPausedChanged(boolean isPaused) {
            updatePlayButton(!isPaused);
        }

        @Override
        public void onPlayItemChanged(boolean fromPlayCtrl, CommonBean newItem) {
            // Rows are marked only while this album is the player's current book.
            if (null == adapter || null == adapter.getList() || (mParentBean.mRid != MediaPlayerHelper.mBookId)) {
                return;
            }

            for (int i = 0; i < adapter.getCount(); i++) {
                CommonBean item = adapter.getItem(i);
                if (item == null || item.mIsAd) {
                    continue;
                }

                boolean old = item.mIsPlaying;
                // Compares with the player's current rid rather than newItem; the XOR below
                // redraws only rows whose playing flag actually changed.
                item.mIsPlaying = item.mRid == MediaPlayerHelper.mRid;
                if (old ^ item.mIsPlaying) {
                    listView.updateItem(i);
                }
            }
        }

        @Override
        public void onProgress(CommonBean item, long playPos, long duration, long bufPos, long bufDuration, boolean isNowPlaying, boolean isPlaying) {
            // Progress callbacks keep the play button right even when no pause event arrives.
            updatePlayButton(isNowPlaying);
        }
    }

    private void updatePlayButton(boolean isPlaying) {
        // For another album the button offers "play all"; for this one it shows pause or resume
        // depending on whether audio is playing.
        if (mParentBean.mRid != MediaPlayerHelper.mBookId) {
            playAllView.setText("播放全部");
            playAllIconView.setImageResource(R.drawable.ic_audio_play_small);
        } else {
            if (isPlaying) {
                playAllView.setText("暂停播放");
                playAllIconView.setImageResource(R.drawable.ic_audio_pause_small);
            } else {
                playAllView.setText("继续播放");
                playAllIconView.setImageResource(R.drawable.ic_audio_play_small);
            }
        }
    }
}
