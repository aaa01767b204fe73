/*
 * Base card view for bindable lists. It remembers the last model bound to it and the last screen
 * visibility reported to it, and it returns the hosting CoreActivity when the view's context is
 * one. Subclasses build on bind, onAppearChanged and the empty onUndoNotCalled hook.
 */
package com.obravia.android.spencer.core.data.card.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.galvania.android.core.app.CoreActivity;
import co.galvania.android.core.utils.ScreenVisiblity;

public abstract class SpencerCardView<T extends DbCard> extends CardView implements IBindableListViewItem<T> {

    private T mModel;

    private ScreenVisiblity lastScreenVisibility;

    public SpencerCardView(Context context) {
        super(context);
    }

    public SpencerCardView(Context context, AttributeSet set) {
        super(context, set);
    }

    public SpencerCardView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    public T getBindedModel() {
        return mModel;
    }

    /**
     * Stores only the model and ignores position; overrides must call super for getBindedModel to
     * return it.
     */
    @Override
    public void bind(T model, int position) {
        mModel = model;
    }

    /**
     * Returns null when the context only wraps a CoreActivity, for example a ContextThemeWrapper,
     * because the check is on the context itself.
     */
    public CoreActivity getCoreActivity() {
        Context ctx = getContext();
        if (ctx != null && ctx instanceof CoreActivity) {
            return (CoreActivity) ctx;
        }
        return null;
    }

    public ScreenVisiblity getLastScreenVisibility() {
        return lastScreenVisibility;
    }

    public void onAppearChanged(ScreenVisiblity lastVisibility) {
        this.lastScreenVisibility = lastVisibility;
    }

    public void onUndoNotCalled() {

    }
}
