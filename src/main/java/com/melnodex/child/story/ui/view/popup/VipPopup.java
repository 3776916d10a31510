/*
 * A popup sized to its popup_vip content; it fills in UserManager's VIP time each time it is shown
 * and closes from its close button.
 */
package com.melnodex.child.story.ui.view.popup;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.UserManager;

/**
 * Tells the user the VIP was extended and until when; shown after the score exchange.
 */
public class VipPopup extends PopupWindow implements View.OnClickListener {
    private TextView vipTimeText;

    public VipPopup(FragmentActivity activity) {
        // With focusable true the popup takes key input, so the back key closes it.
        super(activity.getLayoutInflater().inflate(R.layout.popup_vip, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        vipTimeText = (TextView) root.findViewById(R.id.tv_vip_time);
        root.findViewById(R.id.btn_vip_close).setOnClickListener(this);
    }

    /**
     * Shows the VIP time UserManager holds, centred over the page.
     */
    public void show(WebView anchor) {
        vipTimeText.setText(anchor.getContext().getString(R.string.vip_popup_time,
                UserManager.getInstance().getVipTime()));
        // The WebView only supplies the window to show in; the popup is centred in that window
        // with no offset.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
