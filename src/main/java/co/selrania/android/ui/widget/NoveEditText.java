/*
 * A text field subclass that adds no behaviour: its three constructors only pass their arguments
 * to the AppCompat edit text, for code or XML inflation.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text input field.
 */
public class NoveEditText extends AppCompatEditText {

    public NoveEditText(Context context) {
        super(context);
    }

    public NoveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
