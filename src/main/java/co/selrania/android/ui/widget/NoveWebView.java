/*
 * A WebView subclass that adds no behaviour: its three constructors only pass their arguments to
 * WebView, for creation in code or from XML layouts.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view.
 */
public class NoveWebView extends WebView {

    public NoveWebView(Context context) {
        super(context);
    }

    public NoveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
