/*
 * A switch subclass that adds no behaviour: its three constructors only pass their arguments to
 * SwitchCompat, for creation in code or from XML layouts.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's on/off switch.
 */
public class NoveSwitch extends SwitchCompat {

    public NoveSwitch(Context context) {
        super(context);
    }

    public NoveSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
