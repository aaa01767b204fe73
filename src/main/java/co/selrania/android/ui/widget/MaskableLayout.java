package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout whose children are clipped to the outline of its background, so a round or
 * rounded background masks an avatar or image inside it.
 */
public class MaskableLayout extends FrameLayout {

    public MaskableLayout(Context context) {
        super(context);
        setClipToOutline(true);
    }

    public MaskableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToOutline(true);
    }

    public MaskableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipToOutline(true);
    }
}
