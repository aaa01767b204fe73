package co.galvania.android.core.rx

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import co.galvania.android.core.rx.lifecycle.RxLifecycle

import com.google.android.gms.tasks.Task

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Transform the task into an [Observable].
 *
 * @receiver [Task] to transform
 * @return [Observable]
 */
fun <T> Task<T>.toObservable(): Observable<T> {
    // Emits the task's result at most once, then completes. A successful task with a null result
    // completes without emitting.
    return Observable.create { subscriber ->
        addOnCompleteListener {
            // The listeners stay attached to the task after disposal, so delivery is skipped once
            // the subscriber is disposed.
            if (subscriber.isDisposed.not()) {
                if (isSuccessful) {
                    result?.let { subscriber.onNext(it) }
                    subscriber.onComplete()
                } else {
                    // onError requires a non-null Throwable, so a placeholder is used when the
                    // failed task reports none.
                    subscriber.onError(exception ?: Throwable("Task failed but exception was null"))
                }
            }
        }
        addOnFailureListener { error ->
            if (subscriber.isDisposed.not()) subscriber.onError(error)
        }
    }
}

/**
 * Shorthand to check if [Disposable] is not disposed to dispose it.
 *
 * @receiver [Disposable] to dispose.
 */
fun Disposable.safeDispose() {
    if (isDisposed.not()) {
        this.dispose()
    }
}

/**
 * Binds an observable on lifecycle
 *
 * @param afterLifeCycleEvent A lifecycle event after which events will not be emitted.
 * @param lifecycleOwner LifecycleOwner to bind.
 */
fun <T> Observable<T>.bindOnLifecycle(
        afterLifeCycleEvent: Lifecycle.Event,
        lifecycleOwner: LifecycleOwner
): Observable<T> {
    // Both branches dispose on ON_DESTROY. Fragments also pass ON_STOP as the closing event of the
    // window; other owners give only the start event.
    return if (lifecycleOwner is Fragment) {
        this
                .compose(RxLifecycle.disposeObservableOnLifeCycleEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY))
                .compose(
                        RxLifecycle.betweenLifecycleObservable(
                                lifecycleOwner, afterLifeCycleEvent,
                                Lifecycle.Event.ON_STOP
                        )
                )
    } else {
        this
                .compose(RxLifecycle.disposeObservableOnLifeCycleEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY))
                .compose(RxLifecycle.afterLifecycleObservable(lifecycleOwner, afterLifeCycleEvent))
    }
}

/**
 * Binds a single on lifecycle
 *
 * @param afterLifeCycleEvent A lifecycle event after which successes will now be emitted.
 * @param lifecycleOwner LifecycleOwner to bind.
 */
fun <T> Single<T>.bindOnLifecycle(
        afterLifeCycleEvent: Lifecycle.Event,
        lifecycleOwner: LifecycleOwner
): Single<T> {
    return if (lifecycleOwner is Fragment) {
        this
                .compose(RxLifecycle.disposeSingleOnLifeCycleEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY))
                .compose(
                        RxLifecycle.betweenLifecycleSingle(
                                lifecycleOwner, afterLifeCycleEvent,
                                Lifecycle.Event.ON_STOP
                        )
                )
    } else {
        this
                .compose(RxLifecycle.disposeSingleOnLifeCycleEvent(lifecycleOwner, Lifecycle.Event.ON_DESTROY))
                .compose(RxLifecycle.afterLifecycleSingle(lifecycleOwner, afterLifeCycleEvent))
    }
}

/**
 * Binds an observable on start lifecycle
 *
 * @param lifecycleOwner LifecycleOwner to bind.
 */
fun <T> Observable<T>.bindOnLifecycle(lifecycleOwner: LifecycleOwner): Observable<T> {
    // Defaults the start event to ON_START.
    return bindOnLifecycle(Lifecycle.Event.ON_START, lifecycleOwner)
}

/**
 * Binds a single on start lifecycle
 *
 * @param lifecycleOwner LifecycleOwner to bind.
 */
fun <T> Single<T>.bindOnLifecycle(lifecycleOwner: LifecycleOwner): Single<T> {
    // Defaults the start event to ON_START.
    return bindOnLifecycle(Lifecycle.Event.ON_START, lifecycleOwner)
}
