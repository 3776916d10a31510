// Small replacement for MagicIndicator (not served for the support library): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the selected title in a CommonNavigator (implemented by a View laid over the
 * titles, so title bounds are in its own coordinates).
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Gives the bounds of each title, by index, after the navigator has been laid out.
     */
    void onPositionDataProvide(List<Rect> titleBounds);
}
