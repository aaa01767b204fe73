package co.selrania.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view. It can hide itself when it is given no text.
 */
public class NoveTextView extends AppCompatTextView {

    /**
     * What happens to the view when it is given null or empty text.
     */
    public enum BehaviorOnEmpty {
        NOTHING, INVISIBLE, GONE
    }

    public NoveTextView(Context context) {
        super(context);
    }

    public NoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the text; null or empty text also makes the view invisible or gone as behavior says.
     * Text that is not empty leaves the visibility as it is.
     */
    public void setText(CharSequence text, BehaviorOnEmpty behavior) {
        setText(text);
        if (TextUtils.isEmpty(text)) {
            if (behavior == BehaviorOnEmpty.INVISIBLE) {
                setVisibility(View.INVISIBLE);
            } else if (behavior == BehaviorOnEmpty.GONE) {
                setVisibility(View.GONE);
            }
        } else if (behavior != BehaviorOnEmpty.NOTHING) {
            // a text again shows the view its emptiness hid
            setVisibility(View.VISIBLE);
        }
    }
}
