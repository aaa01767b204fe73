/*
 * RecyclerView item animator that slides the first batch of added items up from below, staggered
 * by adapter position, and uses default add animations after that. animateAdd checks the one-shot
 * flag, and runPendingAnimations clears it once the first batch starts. Removes use a short fixed
 * duration and reset alpha and horizontal offset when they finish.
 */
package com.obravia.android.spencer.core.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

public class FeedItemAnimator extends DefaultItemAnimator {

    private int feedHeight = -1;
    private boolean animateFromBottom = true;

    public FeedItemAnimator(int feedHeight) {
        super();
        this.feedHeight = feedHeight;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        if (animateFromBottom) {
            ServiceProvider.get(LoggingService.class).log(this, "Animating from bottom");
            runEnterAnimation(holder, holder.getAdapterPosition());
            // The add is reported finished at once while the slide still runs; returning true
            // makes RecyclerView call runPendingAnimations, which ends the bottom entry mode.
            dispatchAddFinished(holder);
            return true;
        } else {
            return super.animateAdd(holder);
        }
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        ServiceProvider.get(LoggingService.class).log(this, "Setting animate from bottom to false");
        animateFromBottom = false;
    }

    private void runEnterAnimation(final RecyclerView.ViewHolder holder, int startIndex) {

        // Starts feedHeight pixels below its slot. The delay is 35 ms per position, so position 4
        // waits 140 ms and then moves for 350 ms.
        holder.itemView.setTranslationY(feedHeight);
        holder.itemView.animate().translationY(0).setStartDelay(startIndex * 35)
                .setInterpolator(new DecelerateInterpolator(3.f)).setDuration(350).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                holder.itemView.clearAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                holder.itemView.clearAnimation();
            }
        }).start();
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        super.onRemoveFinished(item);
        ServiceProvider.get(LoggingService.class).log("Remove animated finish, set alpha back");
        // Resets alpha and X translation so a recycled view is not left faded or shifted.
        item.itemView.setAlpha(1);
        item.itemView.setTranslationX(0f);
    }

    @Override
    public long getRemoveDuration() {
        // Fixed at 60 ms, overriding any value given to setRemoveDuration.
        return 60;
    }
}
