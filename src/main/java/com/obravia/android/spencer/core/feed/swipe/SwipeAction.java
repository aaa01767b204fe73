/*
 * Holds what one swipe on the feed acted on: the card's view, its stored card record and the
 * item's position in the feed.
 */
package com.obravia.android.spencer.core.feed.swipe;

import com.obravia.android.spencer.core.data.card.view.DbCard;
import com.obravia.android.spencer.core.data.card.view.SpencerCardView;

/**
 * Model for a Swipe action.
 *
 */
public class SwipeAction {
    /**
     * The adapter position of the swiped item.
     */
    public int position;
    public SpencerCardView mCardView;
    public DbCard mDbCard;


    public SwipeAction(SpencerCardView inCardView, DbCard inDbCard, int position) {
        mCardView = inCardView;
        mDbCard = inDbCard;
        this.position = position;
    }
}
