/*
 * Builds a tabbed screen inside the title-bar page. createBodyView inflates frg_swipe_tab, puts a
 * TabAdapter on the child fragment manager into the pager, and binds the MagicIndicator to that
 * pager. initTabs replaces the TabPage list and the titles. tabPages, tabTitles and selectedTab
 * are shared state: they may be set before the view exists, in which case createBodyView applies
 * them, or they are applied at once when viewPager is non-null. The page-change listener keeps
 * selectedTab in step with the pager, so a rebuilt view reopens the last tab.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.messagemgr.event.SkinEvents;
import com.melnodex.child.story.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages under a row of tab titles: the titles (a MagicIndicator) over a ViewPager of child
 * fragments. The tabs may be given before or after the view is built.
 */
public abstract class BaseSwipeTabFragment extends BaseTitleFrg {

    /** The tab titles, in tab order. */
    protected List<String> tabTitles = new ArrayList<>();
    /**
     * Non-null only while the view exists; initTabs and selectTab test it to decide whether to
     * apply a change now or leave it for createBodyView.
     */
    protected ViewPager viewPager;

    /**
     * Copied from the caller's list in initTabs, so later changes to that list do not reach the
     * adapter.
     */
    private List<TabPage> tabPages = new ArrayList<>();
    /**
     * Kept while no view exists and updated by the page-change listener; createBodyView opens the
     * pager on it.
     */
    private int selectedTab = 0;
    private MagicIndicator indicator;
    /**
     * Created in createBodyView; initTabs only touches it when viewPager is set, which happens
     * after it is created.
     */
    private TabAdapter adapter;

    /**
     * Whether the title bar is shown above the tabs.
     */
    protected boolean showTopBar() {
        return true;
    }

    /**
     * Called when the user or selectTab moves to another tab.
     */
    protected void onTabSelected(int position) {
    }

    /**
     * Called once the view is built; pages that load their content start here.
     */
    protected void loadData() {
    }

    /**
     * Whether a sideways drag moves between tabs; tapping a title always does.
     */
    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * The tab row: titles in two colours with a line under the selected one.
     */
    protected IPagerNavigator createNavigator(Context context) {
        // Colours are read on each build, so a rebuild after the skin event picks up the current
        // ones.
        final int normalColor = getResources().getColor(R.color.main_tab_normal);
        final int selectedColor = getResources().getColor(R.color.main_tab_selected);
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads the same tabTitles list that initTabs refills, so the count always matches
                // the current tabs.
                return tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(normalColor);
                titleView.setSelectedColor(selectedColor);
                titleView.setText(tabTitles.get(index));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleView.setPadding(DensityUtil.dip2px(12f), 0, DensityUtil.dip2px(12f), 0);
                // Puts getTabIcon's drawable to the left of the text; 0 leaves that side empty.
                titleView.setCompoundDrawablesWithIntrinsicBounds(getTabIcon(index), 0, 0, 0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap goes through the pager, so the page-change listener still updates
                        // selectedTab and calls onTabSelected; turning swiping off blocks only
                        // drags, not this.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator lineIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY gives the line the fixed 14dp width set below instead of the
                // title's width.
                lineIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                lineIndicator.setLineWidth(DensityUtil.dip2px(14f));
                lineIndicator.setYOffset(DensityUtil.dip2px(4f));
                lineIndicator.setColors(selectedColor);
                return lineIndicator;
            }
        });
        return navigator;
    }

    /**
     * The icon drawn before the title of that tab; 0 for none.
     */
    protected int getTabIcon(int position) {
        return 0;
    }

    /**
     * Shows these tabs in place of the current ones, with the tab at selected chosen.
     */
    public void initTabs(List<TabPage> pages, int selected) {
        tabPages = new ArrayList<>(pages);
        // Cleared and refilled in place rather than replaced, because the navigator adapter reads
        // this same list object.
        tabTitles.clear();
        for (TabPage page : tabPages) {
            tabTitles.add(page.getTitle());
        }
        // For example, initTabs with three pages and 2 before the view exists stores only 2, and
        // createBodyView later opens page 2.
        selectedTab = selected;
        // Without a view only the fields change; createBodyView later builds the pager and the tab
        // row from them.
        if (viewPager != null) {
            // Makes the adapter ask getItemPosition about each live page, which drops pages no
            // longer listed.
            adapter.notifyDataSetChanged();
            // The tab row is rebuilt because the number of titles and their texts may have
            // changed.
            indicator.setNavigator(createNavigator(getActivity()));
            // false jumps to the page without the scroll animation.
            viewPager.setCurrentItem(selected, false);
        }
    }

    /** Same as initTabs. */
    public void setTabPages(List<TabPage> pages, int selected) {
        initTabs(pages, selected);
    }

    /**
     * Records the position even with no view, so the next createBodyView opens it; with a view the
     * pager moves there and, when the page changes, the listener reports it.
     */
    public void selectTab(int position) {
        selectedTab = position;
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Selects the tab with this title; nothing happens when no tab has it.
     */
    public void selectTab(String title) {
        // indexOf finds the first equal title, so with duplicate titles the earlier tab wins; a
        // result of -1 means no match and is skipped.
        int position = tabTitles.indexOf(title);
        if (position >= 0) {
            selectTab(position);
        }
    }

    @Override
    protected boolean hasTitleBar() {
        // The bar shows only when both this page's showTopBar and the base showTitleBar are true.
        return showTopBar() && super.hasTitleBar();
    }

    @Override
    protected View createBodyView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.frg_swipe_tab, container, false);
        indicator = findView(root, R.id.magic_indicator);
        // The view_pager in the layout must be a TabViewPager, because it is cast below to pass on
        // isSwipeEnabled; any other type throws ClassCastException.
        viewPager = findView(root, R.id.view_pager);
        ((TabViewPager) viewPager).swipeEnabled = isSwipeEnabled();
        // The child fragment manager nests the tab pages in this fragment rather than in the
        // activity.
        adapter = new TabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Restores selectedTab, which initTabs, selectTab or an earlier view may have set.
        viewPager.setCurrentItem(selectedTab, false);
        // Relays the pager's scrolling and selection to the indicator, so the line and the title
        // colours follow swipes.
        ViewPagerHelper.bind(indicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Kept current so that a rebuilt view reopens the latest page.
                selectedTab = position;
                onTabSelected(position);
            }
        });
        indicator.setNavigator(createNavigator(getActivity()));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has built the body, so subclasses can fill views made in
        // createBodyView.
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tabs given from now on wait for the next view.
        viewPager = null;
        // Cleared too, so the skin handler skips rebuilding a tab row that is gone.
        indicator = null;
    }

    /**
     * The skin is applied: the tab row is built again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(SkinEvents.SkinReadyMsg msg) {
        if (indicator != null) {
            indicator.setNavigator(createNavigator(getActivity()));
        }
    }

    /**
     * Serves the TabPage fragments at their list positions; as a state adapter it may destroy
     * pages that are off screen and keep only their saved state.
     */
    private class TabAdapter extends FragmentStatePagerAdapter {

        TabAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instance every time, which getItemPosition relies on to
            // recognise pages by identity.
            return tabPages.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return tabPages.size();
        }

        /**
         * Pages that are no longer among the tabs are taken out when the tabs change.
         */
        @Override
        public int getItemPosition(Object object) {
            // Compares by identity: a page still listed reports its new index, so a fragment moved
            // from 2 to 0 answers 0; a page no longer listed answers POSITION_NONE and the pager
            // removes it.
            for (int i = 0; i < tabPages.size(); i++) {
                if (tabPages.get(i).getFragment() == object) {
                    return i;
                }
            }
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * The pager of frg_swipe_tab; it ignores drags when swiping is off.
     */
    public static class TabViewPager extends ViewPager {
        /**
         * Set from isSwipeEnabled in createBodyView; when false, both touch methods return false.
         */
        boolean swipeEnabled = true;

        public TabViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Not intercepting leaves the touch with the child views while swiping is off.
            return swipeEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Returning false without calling super keeps drags from moving pages, while
            // setCurrentItem still works.
            return swipeEnabled && super.onTouchEvent(ev);
        }
    }
}
