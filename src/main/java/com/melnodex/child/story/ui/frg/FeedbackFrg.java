/*
 * Collects feedback text and an optional contact, builds a JSON record from them plus device and
 * app details, passes it to UserActionTracker.track and closes the page. createView opens the
 * keyboard on the message field and routes the submit button to onClick, which calls
 * submitFeedback.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import core.android.common.util.StringUtils;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackFrg extends BaseTitleFrg implements View.OnClickListener {
	private EditText contentInput = null;
	private EditText contactInput = null;

	/**
	 * Returns early with a toast when the network is unavailable or the message is empty. The
	 * contact may be empty and is then sent as an empty quoted string.
	 */
	private void submitFeedback() {
		if (!NetworkStateUtil.isNetworkAvailable()) {
			ToastUtils.showMessage( "当前网络不可用，请稍后重试。");
			return;
		}
		String msg = contentInput.getText().toString();
		if (StringUtils.isEmpty(msg)) {
			ToastUtils.showMessage("请输入反馈内容");
			return;
		}
		String contact = contactInput.getText().toString();
		// user input is quoted and escaped so it cannot break the JSON
		String json = "{\"AppId\":219,\"SVer\":\"" + ScreenConfig.VERSION_NAME + "\",\"Ver\":"
				+ ScreenConfig.VERSION + ",\"OSVer\":\"" + Build.VERSION.RELEASE
				+ "\",\"Brand\":\"" + Build.BRAND + "\",\"Network\":\""
				+ NetworkStateUtil.getNetworkType() + "\",\"YYS\":\""
				+ ((TelephonyManager) getSafeActivity().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName()
				+ "\",\"Msg\":" + JSONObject.quote(msg)
				+ ",\"Contact\":" + JSONObject.quote(contact) + ",\"Device\":\"" + Build.MODEL
				+ "\",\"Uid\":\"" + ScreenConfig.ANDROID_ID + "\"}";

		// track takes no callback, so the success toast and the close follow at once, whatever
		// happens to the record afterwards.
		UserActionTracker.track(json);
		ToastUtils.showMessage("反馈成功");
		
		NavigationUtils.closeCurrent();
	}

	@Override
	protected View createView(ViewGroup container) {
		View frgView = getInflater().inflate(R.layout.frg_feedback,
				container, false);
		contentInput = frgView.findViewById(R.id.et_fb_content);
		contactInput =  frgView.findViewById(R.id.et_fb_contact);
		// Shows the soft keyboard for the message field as soon as the view is made.
		setSoftInputMode(SOFT_INPUT_SHOW, contentInput);
		contentInput.requestFocus();
		// Sets the submit button's label and sends its clicks to this fragment's onClick.
		ViewUtils.bindTextClick(frgView, R.id.tv_btn_submit, "发送建议",
				FeedbackFrg.this);

		return frgView;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.tv_btn_submit) {
			submitFeedback();

		} 
	}

	@Override
	protected String getTitle() {
		return "意见反馈";
	}
}
