/*
 * A check box subclass that adds no behaviour: its three constructors only pass their arguments to
 * the AppCompat check box, for code or XML inflation.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The app's check box.
 */
public class NoveCheckBox extends AppCompatCheckBox {

    public NoveCheckBox(Context context) {
        super(context);
    }

    public NoveCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
