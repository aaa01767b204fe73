/*
 * A subclass of the Material text input layout that adds no behaviour: its three constructors only
 * pass their arguments to the parent, for creation in code or XML.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The app's labelled text input container.
 */
public class NoveTextInputLayout extends TextInputLayout {

    public NoveTextInputLayout(Context context) {
        super(context);
    }

    public NoveTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
