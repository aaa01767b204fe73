/*
 * An image button subclass that adds no behaviour: its three constructors only pass their
 * arguments to the AppCompat image button, for creation in code or XML.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The app's image button.
 */
public class NoveImageButton extends AppCompatImageButton {

    public NoveImageButton(Context context) {
        super(context);
    }

    public NoveImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
