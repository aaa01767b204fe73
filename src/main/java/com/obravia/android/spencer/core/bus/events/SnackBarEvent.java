/*
 * Bus event holding what a snackbar shows: a message, a style, and either a duration or a click
 * listener. No setters are provided.
 */
package com.obravia.android.spencer.core.bus.events;

import android.view.View;

import com.obravia.android.spencer.core.utils.SnackBarUtil;

public class SnackBarEvent {

    private CharSequence message;
    private int duration;
    private SnackBarUtil.Style mStyle;
    private View.OnClickListener mOnClickListener;

    /**
     * Duration form; the click listener stays null.
     */
    public SnackBarEvent(CharSequence message, int duration, SnackBarUtil.Style style) {
        this.message = message;
        this.duration = duration;
        this.mStyle = style;
    }

    /**
     * Action form: duration is set to 0 and the listener is kept, so every event built this way
     * reports a duration of 0.
     */
    public SnackBarEvent(CharSequence message, View.OnClickListener onClickListener, SnackBarUtil.Style style) {
        this.message = message;
        this.mOnClickListener = onClickListener;
        this.mStyle = style;
        this.duration = 0;
    }

    public CharSequence getMessage() {
        return message;
    }

    public int getDuration() {
        return duration;
    }

    public SnackBarUtil.Style getStyle() {
        return mStyle;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
