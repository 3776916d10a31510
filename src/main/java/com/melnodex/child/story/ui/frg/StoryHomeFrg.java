/*
 * Story home page: a ViewPager with a tab strip whose pages are child fragments built in
 * createBodyView. One AudioHomeFrg page is created from a fixed CommonBean bundled with the
 * parent's root id. newInstance stores the parent bean and the title and back-button flags that
 * getTitle and hasTitleBar read.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryHomeFrg extends BaseTitleFrg {


	private List<String> pageTitles;
	private List<Fragment> pageFragments;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private boolean showTitle = false;
	/**
	 * A boxed Boolean; hasTitleBar treats null as true.
	 */
	private Boolean titleEnabled = false;
	public static StoryHomeFrg newInstance(CommonBean content) {
		return newInstance(content, false, false, false);

	}

	public static StoryHomeFrg newInstance(CommonBean content, boolean showTitle, boolean hasBackButton, boolean titleEnabled) {
		StoryHomeFrg fragment = new StoryHomeFrg();
		fragment.mParentBean = content;
		fragment.hasBackButton = hasBackButton;
		fragment.showTitle = showTitle;
		// The value comes from a primitive boolean, so instances made by newInstance never hold
		// null.
		fragment.titleEnabled = titleEnabled;
		return fragment;
	}
	@Override
	public String getTitle() {
		return (showTitle && mParentBean != null) ? "故事屋" : "";
	}

	@Override
	protected boolean hasTitleBar() {
		return titleEnabled == null ?  true  : titleEnabled;
	}

	{
		// Runs for every instance at construction. getPageTitle indexes into this list, so it
		// needs at least as many entries as pageFragments.
		pageTitles = Arrays.asList("最热", "最新", "主播", "经典");
	}

	@Override
	protected View createBodyView(ViewGroup container) {
		View root = getInflater().inflate(R.layout.frg_story_home, container, false);
		viewPager = root.findViewById(R.id.view_pager);
		// Keeps up to two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		tabStrip = root.findViewById(R.id.tabStrip);
		pageFragments = new ArrayList<Fragment>();
		CommonBean bean = new CommonBean(6, 1, "经典", "");
		// Requires mParentBean to be non-null, since its root id goes into the page arguments.
		Bundle args = bean.toBundle("default", mParentBean.mRootId);
		// The page receives showstatus false along with the bean's own arguments.
		args.putBoolean("showstatus", false);
		pageFragments.add(Fragment.instantiate(getSafeActivity(), AudioHomeFrg.class.getName(), args));
		// Uses the child fragment manager, so the pages belong to this fragment and not to the
		// activity.
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
		    @Override
		    public int getCount() {
				// The page count is pageFragments.size(), which is one as built above, so only
				// index 0 of pageTitles is read.
				return pageFragments.size();
		    }

		    @Override
		    public Fragment getItem(int position) {
				return pageFragments.get(position);
		    }

		    @Override
		    public CharSequence getPageTitle(int position) {
				return pageTitles.get(position);
		    }
		});
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		root.findViewById(R.id.btn_upload_audio).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {

			}
		});
	    return root;
	}
}
