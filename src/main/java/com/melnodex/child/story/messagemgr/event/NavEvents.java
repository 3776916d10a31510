/*
 * Navigation events. NavFrgMsg is a bare marker. SubTabMsg carries a tab index, and ShowFrgMsg
 * carries the class of the fragment shown, so a subscriber can compare it with its own class.
 */
package com.melnodex.child.story.messagemgr.event;

/**
 * Navigation events.
 */
public final class NavEvents {

    public static class NavFrgMsg {
    }

    /** Selects a sub tab of the listen page. */
    public static class SubTabMsg {
        private final int tabIndex;

        public SubTabMsg(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }

    /** A home tab fragment of the given class is being shown. */
    public static class ShowFrgMsg {
        private final Class<?> frgClass;

        public ShowFrgMsg(Class<?> frgClass) {
            this.frgClass = frgClass;
        }

        public Class<?> getFrgClass() {
            return frgClass;
        }
    }
}
