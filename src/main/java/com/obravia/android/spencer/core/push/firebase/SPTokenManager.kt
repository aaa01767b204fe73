/*
 * Wraps the push SDK's callback-based instance id lookup in an RxJava Single, and wraps deletion
 * of this instance's push token in a Completable that runs on the io scheduler.
 */
package com.obravia.android.spencer.core.push.firebase

import android.content.Context

import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.mobileservices.pushes.instanceid.MSInstanceIdResult

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

object SPTokenManager {

    /**
     * Returns a Single of MSInstanceIdResult
     */
    fun getToken(context: Context): Single<MSInstanceIdResult> {
        // No scheduler is set here, so the lookup starts on whichever thread subscribes.
        return Single.create<MSInstanceIdResult> { emitter ->
            MSPushes.getInstanceId(context).getInstanceId { instanceIdResult, exception ->
                if (instanceIdResult != null) emitter.onSuccess(instanceIdResult)
                // A null result always ends in an error: the SDK's exception if one was given,
                // otherwise an IllegalStateException.
                if (instanceIdResult == null) {
                    emitter.onError(exception
                            ?: IllegalStateException("Messaging token not available"))
                }
            }
        }
    }

    /**
     * Deletes the push token of this instance on the io scheduler.
     */
    fun deleteToken(context: Context): Completable {
        return Completable.create {
            MSPushes.getInstanceId(context).deletePushToken(context)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
    }
}
