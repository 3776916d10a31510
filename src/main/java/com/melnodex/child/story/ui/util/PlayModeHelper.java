/*
 * Shows a bottom popup of play mode choices and applies the pick through MainPlayCtrl. The
 * constructor inflates popup_play_mode, pre-checks the button matching the current state through
 * checkedId, and only then attaches itself as the listener, so the preset does not count as a
 * pick. Any change sends setSleepTimer a song count and a play mode, then closes the popup. The
 * state is read from MainSleepController's count and MediaPlayerHelper.mPlayMode when the popup is
 * created, not when it is shown.
 */
package com.melnodex.child.story.ui.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.controller.MainSleepController;

/**
 * The player's play mode popup: list loop, single, or a sleep count of 2, 5 or 10 songs, one of
 * them checked, the same states the player's mode icon shows. A count plays on in list loop;
 * picking a play mode ends a running count.
 */
public class PlayModeHelper implements RadioGroup.OnCheckedChangeListener {

    private PopupWindow popup;

    private PlayModeHelper(FragmentActivity activity, boolean animate) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_play_mode, null);
        RadioGroup group = contentView.findViewById(R.id.rg_play_mode);
        group.check(checkedId());
        group.setOnCheckedChangeListener(this);
        // The final true makes the popup focusable, so it receives key events and the back key
        // dismisses it.
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside dismiss the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        if (animate) {
            popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        }
    }

    /**
     * With animate, the popup shows and hides with mypopwindow_anim_style.
     */
    public static PlayModeHelper create(FragmentActivity activity, boolean animate) {
        return new PlayModeHelper(activity, animate);
    }

    /** Shows the popup at the bottom of parent. */
    public void show(ViewGroup parent) {
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private int checkedId() {
        // A running count of 2, 5 or 10 wins over the play mode; any other count, such as 0, falls
        // back to the mode, and every mode other than MODE_CIRCLE checks single.
        switch (MainSleepController.getInstance().getCount()) {
            case 2:
                return R.id.rb_mode_sleep_2;
            case 5:
                return R.id.rb_mode_sleep_5;
            case 10:
                return R.id.rb_mode_sleep_10;
            default:
                return MediaPlayerHelper.mPlayMode == MediaPlayerHelper.MODE_CIRCLE ? R.id.rb_mode_circle : R.id.rb_mode_single;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        MainPlayCtrl ctrl = MainPlayCtrl.getInstance();
        // There is no default branch: an unknown id changes nothing but still dismisses the popup.
        switch (checkedId) {
            case R.id.rb_mode_circle:
                // Passes a count of 0 together with the chosen mode.
                ctrl.setSleepTimer(0, MediaPlayerHelper.MODE_CIRCLE);
                break;
            case R.id.rb_mode_single:
                ctrl.setSleepTimer(0, MediaPlayerHelper.MODE_SINGLE);
                break;
            case R.id.rb_mode_sleep_2:
                // Counts keep whatever mPlayMode holds at the moment of the pick.
                ctrl.setSleepTimer(2, MediaPlayerHelper.mPlayMode);
                break;
            case R.id.rb_mode_sleep_5:
                ctrl.setSleepTimer(5, MediaPlayerHelper.mPlayMode);
                break;
            case R.id.rb_mode_sleep_10:
                ctrl.setSleepTimer(10, MediaPlayerHelper.mPlayMode);
                break;
        }
        // Closes after any pick; show can reopen the same popup, whose group still has this choice
        // checked.
        popup.dismiss();
    }
}
