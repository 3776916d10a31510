/*
 * Holds the flow package section and derives two flags from it. applyConfig only stores the
 * section; the flags change only when refresh is called afterwards, so isOpen and isOverflow
 * report the last refresh.
 */
package com.melnodex.child.story.data.mgr;

import org.json.JSONObject;

import core.android.common.util.JsonUtil;

/**
 * The flow package (the mobile data plan offered in the "mine" page), from the config's "flowpkg"
 * section: "open" 1 = the package is on, "overflow" 1 = its data is used up.
 */
public class FlowPackageManager {

    private static final FlowPackageManager INSTANCE = new FlowPackageManager();

    private JSONObject config;
    private boolean open = false;
    private boolean overflow = false;

    private FlowPackageManager() {
    }

    public static FlowPackageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the section until the next refresh; null (no section) means no package. dbTh is the
     * config's cached-copy flag, false here: DuoConfig applies this section only from a fresh answer.
     */
    public void applyConfig(JSONObject flowpkg, boolean dbTh) {
        // dbTh is not read; each call replaces the stored section, null included.
        config = flowpkg;
    }

    /** Reads the state from the last applied section. */
    public void refresh() {
        // Only the value 1 turns a flag on, so "open": 2 leaves it off.
        open = JsonUtil.getInt(config, "open", 0) == 1;
        overflow = JsonUtil.getInt(config, "overflow", 0) == 1;
    }

    public boolean isOverflow() {
        return overflow;
    }

    public boolean isOpen() {
        return open;
    }
}
