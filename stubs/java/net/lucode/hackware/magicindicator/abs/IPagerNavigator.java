// Small replacement for MagicIndicator (not served for the support library): only the members this app calls.
package net.lucode.hackware.magicindicator.abs;

/**
 * The view a MagicIndicator shows; it receives the pager's page events.
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Called once the MagicIndicator has added the navigator; it builds its views here.
     */
    void onAttachToMagicIndicator();
}
