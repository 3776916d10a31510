/*
 * Wraps every page in a vertical LinearLayout. onCreateView inflates title_bar on top, adds the
 * body from createView below it with all the remaining height, and then sets the title, the back
 * button, the top bar and the bar's visibility. These are set only after the body is built, so
 * fields a subclass changes while building its body take effect. The back button, the back key and
 * the top bar all end in close, which pops the back stack or finishes the activity.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

/**
 * A page with a title bar above its body. The body comes from createView, which by default uses
 * createBodyView, or createContentView when that returns null. The bar is added around whatever
 * createView returns, so pages that replace createView keep it too.
 */
public abstract class BaseTitleFrg extends BaseFragment {

	/**
	 * A small bar at the right of the title bar showing one status image. It is hidden until a
	 * page shows it in setupTopBar, and a tap on it finishes the page.
	 */
	public static class TopBar extends ImageView {

		public TopBar(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Shows the drawable with the given resource name, for example "icon_close".
		 */
		public void setStatusImage(String drawableName) {
			// getIdentifier looks the name up among this package's drawables and gives 0 for an
			// unknown name.
			setImageResource(getResources().getIdentifier(drawableName, "drawable",
					getContext().getPackageName()));
		}
	}

	/**
	 * Bound in onCreateView and null before it.
	 */
	protected TextView titleView = null;
	protected TopBar topBar = null;
	/**
	 * Read after the body is built, so a subclass may clear it while building its body.
	 */
	protected boolean showTitleBar = true;
	/**
	 * Read in onCreateView after the body is built; false hides the back button with GONE.
	 */
	protected boolean hasBackButton = true;
	/**
	 * The item this page shows. Set by newInstance, or else taken from the arguments made by
	 * CommonBean.toBundle.
	 */
	protected CommonBean mParentBean = null;

	private LayoutInflater inflater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used only when nothing has set it already and arguments exist; otherwise mParentBean
		// stays as it was, possibly null.
		if (mParentBean == null && getArguments() != null) {
			mParentBean = CommonBean.getBeanFmBundle(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for getInflater, which subclasses call from createBodyView while this method is
		// still running.
		this.inflater = inflater;
		LinearLayout page = new LinearLayout(inflater.getContext());
		page.setOrientation(LinearLayout.VERTICAL);

		// Inflated against page so its layout params suit the LinearLayout, but attached by
		// addView so that it stays first, above the body.
		View titleBar = inflater.inflate(R.layout.title_bar, page, false);
		page.addView(titleBar);
		titleView = titleBar.findViewById(R.id.title_text);
		topBar = titleBar.findViewById(R.id.title_top_bar);
		View backView = titleBar.findViewById(R.id.title_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		topBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});

		// A height of 0 with weight 1 gives the body all the height left under the title bar.
		page.addView(createView(page), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		titleView.setText(getTitle());
		backView.setVisibility(hasBackButton ? View.VISIBLE : View.GONE);
		setupTopBar();
		// GONE hands the bar's space to the body; hasTitleBar may be overridden, as the tab page
		// does.
		titleBar.setVisibility(hasTitleBar() ? View.VISIBLE : View.GONE);
		return page;
	}

	/**
	 * Builds the body under the title bar.
	 */
	protected View createView(ViewGroup container) {
		View body = createBodyView(container);
		// createContentView is asked only when createBodyView returns null.
		return body != null ? body : createContentView(container);
	}

	protected View createBodyView(ViewGroup container) {
		return null;
	}

	protected View createContentView(ViewGroup container) {
		return null;
	}

	protected String getTitle() {
		return title;
	}

	protected boolean hasTitleBar() {
		return showTitleBar;
	}

	/**
	 * Hook to show and fill topBar, which starts hidden.
	 */
	protected void setupTopBar() {
	}

	protected LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * Works before attach too, falling back like getSafeActivity.
	 */
	protected FragmentActivity getHostActivity() {
		return getSafeActivity();
	}

	/**
	 * SOFT_INPUT_SHOW shows the keyboard for the edit text, SOFT_INPUT_HIDDEN hides it.
	 */
	protected void setSoftInputMode(int mode, EditText editText) {
		// Any mode other than SOFT_INPUT_SHOW counts as hide.
		sendSoftInputMessage(mode == SOFT_INPUT_SHOW ? INPUT_METHOD_SHOW : INPUT_METHOD_DISAPPEAR,
				editText);
	}

	/**
	 * Pops this page off the back stack, or finishes the activity when it is the only page.
	 */
	protected void close() {
		FragmentManager manager = getFragmentManager();
		// A null manager or an empty back stack means this is the only page, so the activity
		// finishes instead.
		if (manager != null && manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
		} else {
			getHostActivity().finish();
		}
	}

	/**
	 * Leaves the page; the top bar's tap lands here.
	 */
	protected void finishPage() {
		close();
	}

	/**
	 * The title bar's back button and the back key land here. Pages with their own history go
	 * back in it first.
	 */
	protected void onBackPressed() {
		close();
	}

	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		// Only the back key is consumed and returns true; other keys return false for the caller
		// to handle.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return false;
	}
}
