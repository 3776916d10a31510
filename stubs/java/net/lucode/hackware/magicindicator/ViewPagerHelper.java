// Small replacement for MagicIndicator (not served for the support library): only the members this app calls.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/**
 * Connects a MagicIndicator to a ViewPager.
 */
public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Forwards the pager's page events to the indicator and selects the pager's current page on it.
     */
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        // The library's bind only adds the listener; this stub also selects the pager's current
        // page at once.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
