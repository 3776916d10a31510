package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.child.story.ui.activity.HostActivity;
import com.melnodex.child.story.ui.activity.MainActivity;

public class BaseFragment extends Fragment {
	protected InputMethodManager inputMethodManager;
	protected Bundle arguments = new Bundle();

	public String title = "";
	public String pageTitle;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View view = (View) msg.obj;
			if (msg.what == INPUT_METHOD_SHOW) {
				// If the keyboard does not show, the request is retried every 50 ms until 3000 ms
				// have been spent, which is 60 tries.
				if (!inputMethodManager.showSoftInput(view, 0)
						&& softInputWaitTime < LIMIT_TIME) {
					softInputWaitTime += IDLE;
					handler.sendMessageDelayed(Message.obtain(msg), IDLE);
				} else {
					// After success or timeout the wait starts over for the next request; focus is
					// requested only once in the fragment's life, since focusRequested is never
					// cleared.
					softInputWaitTime = 0;
					if(!focusRequested) {
						view.requestFocus();
						focusRequested = true;
					}
				}
			} else if (msg.what == INPUT_METHOD_DISAPPEAR) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	};
	
	public static final int INPUT_METHOD_SHOW = 0;
	public static final int INPUT_METHOD_DISAPPEAR = 1;
	public static final int IDLE = 50;
	public static final int LIMIT_TIME = 3000;
	
	public static final int SOFT_INPUT_SHOW = 0;
	public static final int SOFT_INPUT_HIDDEN = 1;
	private int softInputWaitTime = 0;
	private boolean focusRequested = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
	}

	/**
	 * 获取宿主Activity，不是HostActivity时返回null
	 */
	public HostActivity getBaseActivity() {
		FragmentActivity activity = getSafeActivity();
		if (activity != null && activity instanceof HostActivity) {
			return (HostActivity) activity;
		}
		return null;
	}

	public FragmentActivity getSafeActivity() {
		FragmentActivity activity = super.getActivity();
		// When the fragment is detached, this falls back to MainActivity.Instance, which can
		// itself be null.
		return activity == null ? MainActivity.Instance : activity;
	}

	protected void sendSoftInputMessage(int what, View view) {
		Message msg = handler.obtainMessage(what);
		msg.obj = view;
		handler.sendMessage(msg);
	}
	
	/**
	 * Finds and returns the first descendant view of {@code parentView}
	 * with the specified {@code resId}.
	 * 
	 * @param resId
	 *            an identifier of a view.
	 * @return the descendant view that is found.
	 * @see android.view.View#findViewById(int)
	 */
	public <T extends View> T findView(View parentView, @IdRes int resId) {
		return parentView.findViewById(resId);

	}

	/**
	 * 处理键盘事件，默认返回false
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
}
