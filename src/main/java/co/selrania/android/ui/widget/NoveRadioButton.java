/*
 * A radio button subclass that adds no behaviour: its three constructors only pass their arguments
 * to the AppCompat radio button, for creation in code or XML.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The app's radio button.
 */
public class NoveRadioButton extends AppCompatRadioButton {

    public NoveRadioButton(Context context) {
        super(context);
    }

    public NoveRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
