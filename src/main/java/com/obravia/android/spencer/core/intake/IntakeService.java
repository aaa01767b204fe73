/*
 * Gives modules a sync entry point returning an Observable of ModuleSyncResult; sync currently
 * completes at once without emitting any result.
 */
package com.obravia.android.spencer.core.intake;

import co.galvania.android.core.feed.FeedService;
import co.galvania.android.core.module.AbstractModule;

import com.obravia.android.spencer.core.data.sync.ModuleSyncResult;

import io.reactivex.Observable;

public class IntakeService {

    /**
     * Stored from the constructor.
     */
    private FeedService mFeedService;

    public IntakeService(FeedService feedService) {
        this.mFeedService = feedService;
    }

    public Observable<ModuleSyncResult> sync(AbstractModule entry) {
        return Observable.empty();
    }

}
