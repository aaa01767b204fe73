package co.galvania.android.reactnativebridge.bridged;

import android.view.View;

/**
 * Shared scroll position state of a scroll view
 */
class ScrollViewUIHolders {
    /**
     * Static, so every scroll view in the process shares this one state.
     */
    static int currentScrollY;
    static View firstVisibleView;
    static int prevFirstVisibleTop;
}
