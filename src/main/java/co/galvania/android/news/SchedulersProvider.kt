/*
 * Supplies RxJava schedulers, the Android main thread and the shared IO pool, looked up anew on
 * each property read.
 */
package co.galvania.android.news

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulersProvider : ISchedulersProvider {
    override val mainScheduler: Scheduler
        get() = AndroidSchedulers.mainThread()

    override val iOScheduler: Scheduler
        get() = Schedulers.io()
}
