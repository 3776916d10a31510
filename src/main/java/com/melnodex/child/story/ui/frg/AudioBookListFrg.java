/*
 * An AudioHomeFrg made for one album, which the caller passes in directly rather than through
 * arguments.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;

import com.melnodex.child.story.data.CommonBean;

/**
 * The audio list of one album opened from a list of albums.
 */
public class AudioBookListFrg extends AudioHomeFrg {

	/**
	 * curAsTitle puts the album's name in the title bar.
	 */
	public static Fragment newInstance(boolean curAsTitle, CommonBean album) {
		AudioBookListFrg frg = new AudioBookListFrg();
		// Sets the parent bean directly, with no arguments bundle, so hasTitleBar finds no
		// arguments and the page shows its title bar.
		frg.mParentBean = album;
		frg.useCurrentNameAsTitle = curAsTitle;
		return frg;
	}
}
