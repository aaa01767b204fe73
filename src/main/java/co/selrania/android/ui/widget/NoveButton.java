/*
 * A button subclass that adds no behaviour: its three constructors only pass their arguments to
 * the AppCompat button, for creation in code or from XML.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button.
 */
public class NoveButton extends AppCompatButton {

    public NoveButton(Context context) {
        super(context);
    }

    public NoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
