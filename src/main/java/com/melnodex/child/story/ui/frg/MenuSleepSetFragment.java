/*
 * Page titled 时间设定. A SleepSetController is created with the inflated body layout and released on
 * destroy.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.SleepSetController;

public class MenuSleepSetFragment extends BaseTitleFrg {
	private SleepSetController sleepSetController;

	@Override
	protected View createBodyView(ViewGroup container) {
		View root = getInflater().inflate(R.layout.menu_sleepset_fragment,
				container, false);
		sleepSetController = new SleepSetController(root, getActivity());
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Needs createBodyView to have run, because the controller is created there.
		sleepSetController.release();
	}

	@Override
	protected String getTitle() {
		return "时间设定";
	}

}
