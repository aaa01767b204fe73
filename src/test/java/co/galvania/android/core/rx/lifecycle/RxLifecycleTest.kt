/*
 * Tests RxLifecycle's gates against MovingLifecycle, a hand-made Lifecycle that fires one pending
 * event while its state is being read. This stages the case where the owner moves on while the
 * gate checks the state. One test checks that a value is not lost when the start event arrives
 * during that read. The other checks that a value held under CREATED is released only by a later
 * ON_START.
 */
package co.galvania.android.core.rx.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import org.junit.Test

/** The lifecycle gate that screens put their loaded data through before they show it. */
class RxLifecycleTest {

    /** A lifecycle whose owner moves on (and tells its observers) while a value's thread is reading its state. */
    private class MovingLifecycle(private var state: State, private var next: Event?) : Lifecycle() {
        /**
         * A plain list that observers join through addObserver; any observer that is not a
         * LifecycleEventObserver fails the cast.
         */
        private val observers = mutableListOf<LifecycleEventObserver>()
        /**
         * Passed as the source of each event, so observers see this lifecycle as the owner's.
         */
        private val owner = LifecycleOwner { this }

        override fun addObserver(observer: LifecycleObserver) {
            observers += observer as LifecycleEventObserver
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        /**
         * The old state is read before also runs, so the first call returns CREATED even though
         * observers have just had ON_START and the state is now STARTED. next is cleared before
         * moveOn, so reads made inside the callbacks fire nothing more.
         */
        override fun getCurrentState(): State = state.also { next?.let { next = null; moveOn(it, State.STARTED) } }

        /**
         * Observers are called on a copy of the list, so one that removes itself during the
         * callback doesn't break the loop.
         */
        fun moveOn(event: Event, to: State) {
            state = to
            observers.toList().forEach { it.onStateChanged(owner, event) }
        }
    }

    @Test
    fun aValueWhoseStartEventPassesWhileTheStateIsReadIsReleased() {
        // The gate reads CREATED while its observer already has ON_START, yet the value must still
        // come through.
        val between = MovingLifecycle(Lifecycle.State.CREATED, Lifecycle.Event.ON_START)
        Observable.just("user")
            .compose(RxLifecycle.with(between).betweenLifecycleEventObservable(Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP))
            .test()
            .assertValue("user")
        // The same race, for the gate that opens only after ON_START.
        val after = MovingLifecycle(Lifecycle.State.CREATED, Lifecycle.Event.ON_START)
        Observable.just("user")
            .compose(RxLifecycle.with(after).afterLifecycleEventObservable(Lifecycle.Event.ON_START))
            .test()
            .assertValue("user")
    }

    @Test
    fun aValueThatArrivesAfterTheStopWaitsForTheNextStart() {
        // With no pending event, reads stay at CREATED and nothing fires.
        val stopped = MovingLifecycle(Lifecycle.State.CREATED, null)
        val observer = Observable.just("user")
            .compose(RxLifecycle.with(stopped).betweenLifecycleEventObservable(Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP))
            .test()
        observer.assertNoValues()
        // ON_START reaches the gate's observer only now, and this releases the held value.
        stopped.moveOn(Lifecycle.Event.ON_START, Lifecycle.State.STARTED)
        observer.assertValue("user")
    }
}
