/*
 * A frame layout subclass that adds no behaviour: its three constructors only pass their arguments
 * to the platform FrameLayout, for creation in code or from XML.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The app's frame layout.
 */
public class NoveFrameLayout extends FrameLayout {

    public NoveFrameLayout(Context context) {
        super(context);
    }

    public NoveFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
