/*
 * Routes page changes through the support fragment manager of MainActivity.Instance. showFragment
 * and its aliases all go through push, which hides the fragment now in the container and adds the
 * new one in a single back-stack transaction; goBack pops the top entry. Popping reverses that
 * transaction, removing the added page and showing the hidden one again. The static calls other
 * than goBack(FragmentActivity) need MainActivity.Instance to be non-null.
 */
package com.melnodex.child.story.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;

/**
 * Opens pages over the main screen: a page goes into a container of MainActivity (always
 * R.id.app_child_layout) on the back stack, so back closes it again.
 */
public class NavigationUtils {

    /**
     * Adds the page on top of the container, hiding the page it covers, on the back stack.
     */
    public static void showFragment(int containerId, Fragment fragment) {
        push(containerId, fragment, null);
    }

    /**
     * As showFragment into R.id.app_child_layout, with the tag on the page and its back stack
     * entry.
     */
    public static void showFragmentWithTag(Fragment fragment, String tag) {
        push(R.id.app_child_layout, fragment, tag);
    }

    /** Same as showFragment. */
    public static void addFragment(int containerId, Fragment fragment) {
        push(containerId, fragment, null);
    }

    /** Same as showFragment. */
    public static void add_frg_to_main(int containerId, Fragment fragment) {
        push(containerId, fragment, null);
    }

    /** Same as showFragment. */
    public static void navigate(int containerId, Fragment fragment) {
        push(containerId, fragment, null);
    }

    /**
     * Closes the top page of the main screen.
     */
    public static void goBack() {
        goBack(MainActivity.Instance);
    }

    /**
     * Closes the top page of the given screen.
     */
    public static void goBack(FragmentActivity activity) {
        // popBackStack is queued rather than run at once, and does nothing when the back stack is
        // empty.
        activity.getSupportFragmentManager().popBackStack();
    }

    /** Same as goBack(). */
    public static void closeCurrent() {
        goBack(MainActivity.Instance);
    }

    /**
     * Shows the category with that name: the main screen closes its pages, shows home tab
     * homeTab (0 is the listen tab) and selects the listen tab named so. The calling screen
     * finishes itself afterwards.
     */
    public static void openCategory(FragmentActivity activity, int homeTab, String name) {
        MainActivity.Instance.openCategory(homeTab, name);
    }

    private static void push(int containerId, Fragment fragment, String tag) {
        FragmentManager manager = MainActivity.Instance.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // findFragmentById returns the fragment most recently added to the container, which is the
        // visible page when pages are stacked this way.
        Fragment current = manager.findFragmentById(containerId);
        if (current != null) {
            // The covered page is hidden, not removed, so it keeps its view and state and
            // reappears when the entry is popped.
            transaction.hide(current);
        }
        // The tag names both the fragment and the back-stack entry, and null leaves both unnamed;
        // commit runs later on the main thread and throws if the activity's state has already been
        // saved.
        transaction.add(containerId, fragment, tag).addToBackStack(tag).commit();
    }
}
