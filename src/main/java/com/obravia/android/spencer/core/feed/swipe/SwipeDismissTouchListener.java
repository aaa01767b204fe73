package com.obravia.android.spencer.core.feed.swipe;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * A {@link View.OnTouchListener} that makes a view dismissable by swiping it horizontally.
 * The view is dismissed when it is dragged past half its width or flung fast enough;
 * otherwise it animates back into place.
 */
public class SwipeDismissTouchListener<T> implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;
    private long mLongAnimationTime;

    // Fixed properties
    private View mView;
    private OnDismissCallback mCallback;
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero

    private Object mToken;

    // Transient properties
    private float mDownX;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    private float mTranslationX;

    /**
     * The callback interface used by {@link com.obravia.android.spencer.core.feed.swipe
     * .SwipeDismissTouchListener} to inform its client about a successful dismissal of the view.
     */
    public interface OnDismissCallback<T> {
        /**
         * Called once the view is dismissed.
         *
         * @param view          The originating {@link View} to be dismissed.
         * @param dismissToken The associated token to be dismissed for this view.
         */
        void onDismiss(View view, T dismissToken);
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     *
     * @param view           The view to make dismissable.
     * @param dismissToken   A dismiss token associated with the view.
     * @param callback       The callback to trigger when the user has indicated that she would like to
     *                       dismiss this view.
     * @param swipeThreshold The minimum fling velocity that dismisses the view.
     */
    public SwipeDismissTouchListener(View view, T dismissToken, OnDismissCallback callback, int swipeThreshold) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = swipeThreshold;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mLongAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_longAnimTime);
        mView = view;
        mToken = dismissToken;
        mCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view handles the event first so taps and highlighting keep working; its result is
        // ignored.
        v.onTouchEvent(event);

        // offset because the view is translated during swipe
        event.offsetLocation(mTranslationX, 0);

        // The width is 0 until layout, so it is read on touch, and again while it is below 2.
        if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen coordinates keep the delta independent of the view's own translation.
                mDownX = event.getRawX();
                // A new tracker for each gesture, recycled on ACTION_UP or ACTION_CANCEL.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // An UP or MOVE with no preceding DOWN (no tracker) is ignored.
                if (mVelocityTracker == null) {
                    break;
                }

                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                // 1000 gives pixels per second, the unit of the system maximum fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance wins over speed. With integer halving, a width of 601 needs more than
                // 300 px.
                if (Math.abs(deltaX) > mViewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity && velocityY < velocityX) {
                    dismiss = true;
                    // The direction comes from the signed velocity, so a fling can go against the
                    // net drag.
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    // dismiss
                    mView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                                    mView.clearAnimation();
                                    performDismiss();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                } else {
                    // cancel
                    mView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(mLongAnimationTime)
                            .setListener(null);
                }
                // Resetting mTranslationX keeps the next gesture's events from being offset.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationX = 0;
                mDownX = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                mView.animate()
                        .translationX(0)
                        .alpha(1)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(mLongAnimationTime)
                        .setListener(null);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationX = 0;
                mDownX = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                // Once past the slop, swiping stays on until ACTION_UP or ACTION_CANCEL, even if
                // the finger moves back.
                if (Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    // Keeps a scrolling parent from taking over the rest of this gesture.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);

                    // Cancel the view's own touch handling (un-highlighting it)
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // The copy keeps the coordinates. The cancel is sent on every move beyond the
                    // slop, not once.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    mTranslationX = deltaX;
                    mView.setTranslationX(deltaX);

                    // The fade follows drag distance, clamped to [0,1]: width 600 and a 150 px
                    // drag give alpha 0.75.
                    mView.setAlpha(1 - Math.max(0, Math.min(1, Math.abs(deltaX) / mViewWidth)));

                    return true;
                }
                break;
            }
        }
        // Every event is consumed, even when no swipe is in progress.
        return true;
    }

    private void performDismiss() {
        // Passes the view and token from the constructor; the callback must not be null.
        mCallback.onDismiss(mView, mToken);
    }
}
