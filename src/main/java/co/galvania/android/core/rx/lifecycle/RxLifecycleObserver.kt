package co.galvania.android.core.rx.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.subjects.Subject

/**
 * Passes every lifecycle event of the observed owner on to [subject].
 */
class RxLifecycleObserver(private val subject: Subject<Lifecycle.Event>) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        subject.onNext(event)
    }
}
