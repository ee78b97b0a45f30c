/*
 * Describes one band screen page for the DISPLAY_ITEMS mode. DeviceControl forwards these as a
 * List<DisplayItem> to onDisplayItemsReceived.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.DisplayAbleMode;
import com.android.mltcode.blecorelib.mode.DisplayMode;

/**
 * A screen page: whether it can be shown, which page, its position and whether it is shown.
 */
public class DisplayItem {

    private DisplayAbleMode enabled;

    private DisplayMode displayMode;

    /**
     * Position of the page among the pages.
     */
    private int index;

    private boolean display;

    public DisplayAbleMode getEnabled() {
        return enabled;
    }

    /**
     * setEnabled and setDisplayMode return this, so new
     * DisplayItem().setEnabled(a).setDisplayMode(b) works in one expression. setIndex and
     * setDisplay return nothing and cannot be chained.
     */
    public DisplayItem setEnabled(DisplayAbleMode enabled) {
        this.enabled = enabled;
        return this;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public DisplayItem setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }
}
