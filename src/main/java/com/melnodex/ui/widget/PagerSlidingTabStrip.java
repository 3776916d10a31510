/*
 * Draws a tab row for a ViewPager inside a horizontal scroll view. setViewPager builds one
 * TextView tab per page title and registers a page listener. The listener's scroll callbacks store
 * the current page and offset, scroll the strip and request a redraw, and onDraw paints the
 * underline from those two fields. A page selection recolours the tabs, and tapping a tab sets the
 * pager's page.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs over a ViewPager, one per page title of its adapter. Tapping a tab
 * selects its page; the selected tab is highlighted and an underline follows the pager as it
 * scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFFFF8A00;
    private static final int INDICATOR_COLOR = 0xFFFF8A00;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager pager;
    // The page the pager is scrolled from and how far towards the next one (0..1).
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's full width when the tabs are narrower than it.
        setFillViewport(true);
        // Needed so that onDraw runs, because a ViewGroup skips its own drawing by default.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Both values are pixels converted from 3dp and 16dp; at density 2 they are 6 and 32.
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (16 * density);
        indicatorPaint.setColor(INDICATOR_COLOR);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Builds the tabs from the pager's adapter, so the adapter must be set first. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Each call adds another listener to the pager.
        pager.addOnPageChangeListener(new PageListener());
        // Old tabs are removed so that the row matches the adapter's current page count.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The pager must already have an adapter. A count of 0 leaves the row empty, and onDraw
        // then draws nothing.
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Starts the underline on the pager's current page with no offset.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles(currentPosition);
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only moves the pager; the page listener then moves the underline and
                // recolours the tabs.
                pager.setCurrentItem(position);
            }
        });
        // Each tab is as wide as its text plus padding and as tall as the strip.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
        }
    }

    /** Keeps the tab under the underline in view. */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        // Keeps one tabPadding of space to the left of the underline's position. For example, a
        // tab at left 200 with width 100, halfway to the next page (offset 0.5), gives a scroll of
        // 200 + 50 - 32 = 218 at density 2.
        scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - tabPadding, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There are no tabs before setViewPager is called or when the adapter has no pages.
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // The underline moves from the current tab towards the next by the scroll offset.
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The last tab has no next tab, so the underline stays on it whatever the offset is.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // For example, with the current tab at 0..100, the next at 100..180 and an offset of
            // 0.25, left becomes 25 and right becomes 120.
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        int height = getHeight();
        // The underline is drawn along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the visible area, so the offset runs from 0 to 1
            // towards position + 1.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            // Requests a redraw so onDraw moves the underline with the stored values.
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Also placed here, as a jump without smooth scrolling may report no scroll.
            currentPosition = position;
            currentPositionOffset = 0f;
            // Tab colours change only on selection, not while the pages are being dragged.
            updateTabStyles(position);
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
