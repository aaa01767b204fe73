/*
 * Supplies the RxJava schedulers for background I/O and main-thread work.
 */
package co.galvania.android.news

import io.reactivex.Scheduler

interface ISchedulersProvider {
    val iOScheduler: Scheduler
    val mainScheduler: Scheduler
}
