/*
 * Builds the mine tab header from one layout and fills it through refreshPanel, which runs on
 * attach and again after a login or a sex and age choice. refreshPanel shows either the user block
 * or the login block, then the share-for-VIP entry, the sex and age line and the three counts.
 * EventBus events received while attached refresh either the whole panel or only the count they
 * concern. The child's sex and age are stored in preferences as option ids, and their names are
 * looked up in DuoConfig.GRADE_CONFIG_BEAN on every refresh.
 */
package com.melnodex.child.story.ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.base.core.callback.Callback;
import core.android.common.util.StringUtils;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.gson.GradeConfigBean;
import com.melnodex.child.story.messagemgr.event.CollectionUpdateEvent;
import com.melnodex.child.story.messagemgr.event.ConfigEvent;
import com.melnodex.child.story.messagemgr.event.DownloadEvents;
import com.melnodex.child.story.messagemgr.event.GradeConfigEvent;
import com.melnodex.child.story.messagemgr.event.HistoryEvents;
import com.melnodex.child.story.messagemgr.event.MoveDbEvent;
import com.melnodex.child.story.store.mgr.DataMgr;
import com.melnodex.child.story.ui.frg.DuoWebViewFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Header of the mine tab: the signed-in user with the VIP state, or a login prompt with QQ and
 * WeChat buttons; the entry to the share-for-VIP page while DuoConfig.SHARE_VIP_OPEN; the child's
 * sex and age (a tap chooses them); the counts of collected, downloaded and played albums; and
 * the WeChat share buttons. Listens to EventBus while attached to the window.
 */
public class UserPanelView extends LinearLayout {

    /**
     * Kept as a FragmentActivity because the login call and the choice dialogs both need it.
     */
    private final FragmentActivity activity;

    private View userLayout;
    private ImageView iconImage;
    private TextView nameText;
    private TextView vipText;
    private TextView vipTimeText;
    private View loginLayout;
    private TextView collCountText;
    private TextView downCountText;
    private TextView hisCountText;
    private TextView gradeText;
    private View shareVipEntry;

    public UserPanelView(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        // 12 dp turned into pixels and truncated, e.g. 36 px at density 3, or 31 px at density
        // 2.625 (31.5).
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(activity).inflate(R.layout.view_user_panel, this);
        userLayout = findViewById(R.id.user_layout);
        iconImage = findViewById(R.id.user_icon);
        nameText = findViewById(R.id.user_name);
        vipText = (TextView) findViewById(R.id.user_vip);
        vipTimeText = (TextView) findViewById(R.id.user_vip_time);
        loginLayout = findViewById(R.id.login_layout);
        collCountText = findViewById(R.id.coll_count);
        downCountText = findViewById(R.id.down_count);
        hisCountText = findViewById(R.id.his_count);
        shareVipEntry = findViewById(R.id.user_share_vip);
        shareVipEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // the install source is the partner the page credits
                NavigationUtils.showFragment(R.id.app_child_layout, DuoWebViewFrg.newInstance(
                        getResources().getString(R.string.user_panel_share_vip),
                        NetworkUrls.getPresentVipUrl(ScreenConfig.INSTALL_SOURCE)));
            }
        });
        gradeText = findViewById(R.id.user_grade);
        gradeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGrade();
            }
        });

        findViewById(R.id.login_qq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login(SHARE_MEDIA.QQ);
            }
        });
        findViewById(R.id.login_weixin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login(SHARE_MEDIA.WEIXIN);
            }
        });
    }

    private void login(SHARE_MEDIA media) {
        // The panel is refreshed whatever the result, so a failed login leaves the login block
        // showing.
        UserManager.getInstance().loginThirdParty(activity, true, media, new Callback<DuoUser>() {
            @Override
            public void onResult(DuoUser result, String error) {
                refreshPanel();
            }
        });
    }

    /** The WeChat share buttons report to listener, the mine tab, which handles their ids. */
    public void setShareListener(OnClickListener listener) {
        findViewById(R.id.weixin_firend).setOnClickListener(listener);
        findViewById(R.id.weixin_circle).setOnClickListener(listener);
    }

    /**
     * Offers the config's sexes, then its ages; the choice is stored in global_sex and
     * global_grade, and ConfigEvent makes the lists reload for it.
     */
    private void chooseGrade() {
        final List<GradeConfigBean.Option> sexes = DuoConfig.GRADE_CONFIG_BEAN.getSex();
        final List<GradeConfigBean.Option> ages = DuoConfig.GRADE_CONFIG_BEAN.getGrade();
        // Until the config holds both lists a tap does nothing; GradeConfigEvent refreshes the
        // panel once they arrive.
        if (sexes == null || ages == null) {
            return;
        }
        choose(R.string.user_panel_choose_sex, sexes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int sex) {
                choose(R.string.user_panel_choose_age, ages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int age) {
                        // The option ids are stored, not the row indexes, so refreshGrade finds
                        // the names by id even if the config's lists change order.
                        PrefUtils.putInt("global_sex", sexes.get(sex).getId());
                        PrefUtils.putInt("global_grade", ages.get(age).getId());
                        // The same ConfigEvent also reaches onMsgAgeConfig in this view, which
                        // redraws the sex and age line.
                        EventBus.getDefault().post(new ConfigEvent());
                    }
                });
            }
        });
    }

    private void choose(int title, List<GradeConfigBean.Option> options, DialogInterface.OnClickListener listener) {
        // The names keep the list order, so the row index the dialog reports is also the index
        // into options.
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = options.get(i).getName();
        }
        // setItems closes the dialog on a tap and passes the tapped row index to listener.
        new AlertDialog.Builder(activity).setTitle(title).setItems(names, listener).show();
    }

    /** The chosen sex and age by the config's names, or the prompt to choose them. */
    private void refreshGrade() {
        // -1 stands for nothing stored, which leads to the prompt unless an option really has id
        // -1.
        String sex = nameOf(DuoConfig.GRADE_CONFIG_BEAN.getSex(), PrefUtils.getInt("global_sex", -1));
        String age = nameOf(DuoConfig.GRADE_CONFIG_BEAN.getGrade(), PrefUtils.getInt("global_grade", -1));
        // If either one is unset or no longer among the config's ids, the prompt is shown.
        if (sex == null || age == null) {
            gradeText.setText(R.string.user_panel_grade_prompt);
        } else {
            gradeText.setText(getResources().getString(R.string.user_panel_grade, sex, age));
        }
    }

    /**
     * Returns the name of the first option whose id matches; null for a null list or when nothing
     * matches.
     */
    private static String nameOf(List<GradeConfigBean.Option> options, int id) {
        if (options != null) {
            for (GradeConfigBean.Option option : options) {
                if (option.getId() == id) {
                    return option.getName();
                }
            }
        }
        return null;
    }

    /**
     * Shows the current user or the login prompt, the share-for-VIP entry, the child's sex and
     * age, and the counts.
     */
    public void refreshPanel() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            userLayout.setVisibility(VISIBLE);
            loginLayout.setVisibility(GONE);
            nameText.setText(user.getName());
            // The icon address goes to the shared loader, with ic_user_default passed through its
            // options.
            ImageLoaderProxy.getInstance().displayWithOptions(iconImage, user.getIcon(),
                    ImageLoaderProxy.createOptions(R.drawable.ic_user_default));
            refreshVip(user);
        } else {
            userLayout.setVisibility(GONE);
            loginLayout.setVisibility(VISIBLE);
        }
        // The flag is read on every refresh, so a changed DuoConfig.SHARE_VIP_OPEN shows at the
        // next refresh.
        shareVipEntry.setVisibility(DuoConfig.SHARE_VIP_OPEN ? VISIBLE : GONE);
        refreshGrade();
        refreshCounts();
    }

    /**
     * The VIP time shown is the account's own when the account is VIP, otherwise the device's
     * (UserManager.getVipTime); it is hidden when not VIP or empty.
     */
    private void refreshVip(DuoUser user) {
        UserManager manager = UserManager.getInstance();
        boolean vip = manager.isUserVip();
        vipText.setText(vip ? R.string.user_panel_vip : R.string.user_panel_not_vip);
        // The label and the time come from different sources: with isUserVip true and user.isVip()
        // false, the label says VIP and the time is manager.getVipTime().
        String time = user.isVip() ? user.getVipTime() : manager.getVipTime();
        if (vip && !StringUtils.isEmpty(time)) {
            vipTimeText.setText(getResources().getString(R.string.user_panel_vip_time, time));
            vipTimeText.setVisibility(VISIBLE);
        } else {
            vipTimeText.setVisibility(GONE);
        }
    }

    private void refreshCounts() {
        refreshCollCount();
        refreshDownCount();
        refreshHisCount();
    }

    private void refreshCollCount() {
        // Collections and downloads count only TYPE_AUDIO entries, while history counts its whole
        // list.
        int count = DataMgr.getInstance().getCollMgr().getList(DataMgr.TYPE_AUDIO).size();
        collCountText.setText(getResources().getString(R.string.user_panel_coll_count, count));
    }

    private void refreshDownCount() {
        int count = DataMgr.getInstance().getDownMgr().getList(DataMgr.TYPE_AUDIO).size();
        downCountText.setText(getResources().getString(R.string.user_panel_down_count, count));
    }

    private void refreshHisCount() {
        int count = DataMgr.getInstance().getHisMgr().getList().size();
        hisCountText.setText(getResources().getString(R.string.user_panel_his_count, count));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering before the refresh means a change posted during or after the refresh still
        // updates the panel.
        EventBus.getDefault().register(this);
        refreshPanel();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Matches the register in onAttachedToWindow, since EventBus throws when the same object
        // registers twice.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /** The sex and age were chosen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgAgeConfig(ConfigEvent event) {
        refreshPanel();
    }

    /** The config's sex and age names arrived. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgGradeConfig(GradeConfigEvent event) {
        refreshPanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHisAdd(HistoryEvents.HisAddMsg msg) {
        refreshHisCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHisDel(HistoryEvents.HisDelMsg msg) {
        refreshHisCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownAdd(DownloadEvents.DownAddMsg msg) {
        refreshDownCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDelMsg msg) {
        refreshDownCount();
    }

    /**
     * Shares the name onDownDel with the handler above; EventBus picks a handler by its parameter
     * type, so batch deletes arrive here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDelBatchMsg msg) {
        refreshDownCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollUpdate(CollectionUpdateEvent event) {
        refreshCollCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownFinMsg msg) {
        refreshDownCount();
    }

    /** The lists' database moved: every count is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveDb(MoveDbEvent event) {
        refreshCounts();
    }
}
