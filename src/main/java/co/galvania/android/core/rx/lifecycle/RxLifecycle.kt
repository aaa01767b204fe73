/*
 * Turns Android lifecycle events into an RxJava stream and offers transformers that hold values
 * until an event, release them between two events, or dispose subscriptions when an event arrives.
 * Each instance adds an observer to its Lifecycle when built and hands that observer the subject,
 * whose events feed every transformer through onEvent. Transformers that wait for an event merge
 * live subject events with a list of events counted as past for the current state, so a value
 * arriving late is not held forever. The companion helpers build a new instance on each call and
 * return one of its transformers.
 */
package co.galvania.android.core.rx.lifecycle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import co.galvania.android.core.extensions.takeUntil
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Construction has a side effect: the init block adds an observer to the given lifecycle, so every
 * instance, including each one made by a companion helper, registers its own observer.
 */
class RxLifecycle(private val lifecycle: Lifecycle) {

  /**
   * PublishSubject replays nothing, so subscribers see only events emitted after they subscribe;
   * this is why past events are rebuilt from the lifecycle state. toSerialized keeps emissions
   * from different threads from overlapping.
   */
  private val subject: Subject<Lifecycle.Event> = PublishSubject.create<Lifecycle.Event>().toSerialized()

  private val observer = RxLifecycleObserver(subject)

  companion object {

    // All four overloads end in the Lifecycle constructor; the owner, Activity and Fragment
    // versions just read their lifecycle property.
    fun with(lifecycleOwner: LifecycleOwner): RxLifecycle {
      return RxLifecycle(lifecycleOwner.lifecycle)
    }

    fun with(lifecycle: Lifecycle): RxLifecycle {
      return RxLifecycle(lifecycle)
    }

    fun with(lifecycleActivity: AppCompatActivity): RxLifecycle {
      return RxLifecycle(lifecycleActivity.lifecycle)
    }

    fun with(lifecycleFragment: Fragment): RxLifecycle {
      return RxLifecycle(lifecycleFragment.lifecycle)
    }

    // Each helper below creates a fresh RxLifecycle, and so a fresh observer, per call, then
    // delegates to the instance method of the same kind.
    fun <T> afterLifecycleObservable(
        lifecycleOwner: LifecycleOwner,
        lifecycleEvent: Lifecycle.Event
    ): ObservableTransformer<T, T> {
      return with(lifecycleOwner).afterLifecycleEventObservable(lifecycleEvent)
    }

    fun <T> afterLifecycleSingle(lifecycleOwner: LifecycleOwner, lifecycleEvent: Lifecycle.Event): SingleTransformer<T, T> {
      return with(lifecycleOwner).afterLifecycleEventSingle(lifecycleEvent)
    }

    fun <T> betweenLifecycleObservable(
        lifecycleOwner: LifecycleOwner,
        startEvent: Lifecycle.Event,
        endEvent: Lifecycle.Event
    ): ObservableTransformer<T, T> {
      return with(lifecycleOwner).betweenLifecycleEventObservable(startEvent, endEvent)
    }

    fun <T> betweenLifecycleSingle(
        lifecycleOwner: LifecycleOwner,
        startEvent: Lifecycle.Event,
        endEvent: Lifecycle.Event
    ): SingleTransformer<T, T> {
      return with(lifecycleOwner).betweenLifecycleEventSingle(startEvent, endEvent)
    }

    fun <T> disposeObservableOnLifeCycleEvent(
        lifecycleOwner: LifecycleOwner,
        lifecycleEvent: Lifecycle.Event
    ): ObservableTransformer<T, T> {
      return with(lifecycleOwner).disposeObservableOnLifeCycleEvent(lifecycleEvent)
    }

    fun <T> disposeSingleOnLifeCycleEvent(
        lifecycleOwner: LifecycleOwner,
        lifecycleEvent: Lifecycle.Event
    ): SingleTransformer<T, T> {
      return with(lifecycleOwner).disposeSingleOnLifeCycleEvent(lifecycleEvent)
    }
  }

  init {
    lifecycle.addObserver(observer)
  }

  private fun onEvent(): Observable<Lifecycle.Event> {
    return subject
  }

  // Events considered already emitted for the given state; replayed ahead of live events
  private fun generatePastLifeCycleEvents(lifecycleState: Lifecycle.State): List<Lifecycle.Event> {
    val lifecycleEvents = listOf(
        Lifecycle.Event.ON_CREATE,
        Lifecycle.Event.ON_START,
        Lifecycle.Event.ON_RESUME,
        Lifecycle.Event.ON_PAUSE,
        Lifecycle.Event.ON_STOP,
        Lifecycle.Event.ON_DESTROY
    )

    // The when covers all five states. INITIALIZED gives an empty list; the others give the list
    // above cut by the takeUntil extension at the event matching the state, so the order of
    // lifecycleEvents matters.
    return when (lifecycleState) {
      Lifecycle.State.DESTROYED -> lifecycleEvents.takeUntil { event -> event == Lifecycle.Event.ON_DESTROY }
      Lifecycle.State.INITIALIZED -> listOf<Lifecycle.Event>()
      Lifecycle.State.CREATED -> lifecycleEvents.takeUntil { event -> event == Lifecycle.Event.ON_CREATE }
      Lifecycle.State.STARTED -> lifecycleEvents.takeUntil { event -> event == Lifecycle.Event.ON_START }
      Lifecycle.State.RESUMED -> lifecycleEvents.takeUntil { event -> event == Lifecycle.Event.ON_RESUME }
    } as List<Lifecycle.Event>
  }

  // Past events are dropped entirely once the end event has already happened
  private fun generatePastLegalLifeCycleEvents(
      lifecycleState: Lifecycle.State,
      endEvent: Lifecycle.Event
  ): List<Lifecycle.Event> {
    val pastLifecycleEvents = generatePastLifeCycleEvents(lifecycleState)
    // For example, if the past list holds ON_STOP and endEvent is ON_STOP, the result is empty, so
    // a between-transformer gets no replayed startEvent and must wait for a live one.
    return if (pastLifecycleEvents.contains(endEvent)) {
      listOf()
    } else {
      pastLifecycleEvents
    }
  }

  private fun generateLifeCycleEventsBetween(start: Lifecycle.Event, end: Lifecycle.Event): List<Lifecycle.Event> {
    val lifecycle = listOf(
        Lifecycle.Event.ON_CREATE,
        Lifecycle.Event.ON_START,
        Lifecycle.Event.ON_RESUME,
        Lifecycle.Event.ON_PAUSE,
        Lifecycle.Event.ON_STOP,
        Lifecycle.Event.ON_DESTROY
    )
    val startIndex = lifecycle.indexOf(start)
    val endIndex = lifecycle.indexOf(end)
    return lifecycle.subList(startIndex, endIndex + 1)
  }

  private fun disposeObservableOnLifeCycleEvent(lifecycleEvent: Lifecycle.Event, disposable: Disposable) {
    // Only live events count: if lifecycleEvent happened before this subscription, the subject
    // does not repeat it, and disposal waits for its next occurrence. take(1) ends this watcher
    // after the first match.
    onEvent()
        .filter { event -> event == lifecycleEvent }
        .take(1)
        .subscribe { disposable.dispose() }
  }

  fun <T> disposeObservableOnLifeCycleEvent(lifecycleEvent: Lifecycle.Event): ObservableTransformer<T, T> {
    // The matching event disposes the subscription taken in doOnSubscribe, which cuts the stream
    // without sending onComplete or onError downstream.
    return ObservableTransformer { upstream ->
      upstream.doOnSubscribe { disposable -> disposeObservableOnLifeCycleEvent(lifecycleEvent, disposable) }
    }
  }

  /**
   * Reuses the same private helper as the Observable version, which needs only a Disposable.
   */
  fun <T> disposeSingleOnLifeCycleEvent(lifecycleEvent: Lifecycle.Event): SingleTransformer<T, T> {
    return SingleTransformer { upstream ->
      upstream.doOnSubscribe { disposable -> disposeObservableOnLifeCycleEvent(lifecycleEvent, disposable) }
    }
  }

  fun <T> afterLifecycleEventObservable(
      lifecycleEvent: Lifecycle.Event
  ): ObservableTransformer<T, T> {
    // flatMap starts one wait per value, so several values can be pending at once; all are
    // released when the event is seen, and upstream completion is passed on only after they
    // finish.
    return ObservableTransformer { upstream ->
      upstream.flatMap { value ->
        afterLifecycleEventObservable(value, lifecycleEvent).toObservable()
      }
    }
  }

  fun <T> afterLifecycleEventSingle(
      lifecycleEvent: Lifecycle.Event
  ): SingleTransformer<T, T> {
    // Single.flatMap takes the Single directly, so no toObservable is needed here.
    return SingleTransformer { upstream ->
      upstream.flatMap { value ->
        afterLifecycleEventObservable(value, lifecycleEvent)
      }
    }
  }

  /**
   * Example: with event ON_START and a past list for the current state that holds ON_START, the
   * deferred replay emits it on subscription and the value is released at once; otherwise the
   * value waits for a live ON_START. defer reads currentState at subscription time, not when the
   * Single is built.
   */
  private fun <T : Any> afterLifecycleEventObservable(
      value: T,
      event: Lifecycle.Event
  ): Single<T> {
    // Live events are watched before the state is read, so an event passing in between (the value
    // may arrive on another thread) is not lost; the past events then release a value that arrives
    // after the event at once. If the stream ends with no match, firstOrError emits
    // NoSuchElementException.
    return onEvent()
        .mergeWith(Observable.defer { Observable.fromIterable(generatePastLifeCycleEvents(lifecycle.currentState)) })
        .filter { lifecycleEvent -> lifecycleEvent == event }
        .firstOrError()
        .map { value }
  }

  fun <T> betweenLifecycleEventObservable(
      startEvent: Lifecycle.Event,
      endEvent: Lifecycle.Event
  ): ObservableTransformer<T, T> {
    return ObservableTransformer { upstream ->
      upstream.flatMap { value ->
        betweenLifecycleEventObservable(value, startEvent, endEvent).toObservable()
      }
    }
  }

  fun <T> betweenLifecycleEventSingle(
      startEvent: Lifecycle.Event,
      endEvent: Lifecycle.Event
  ): SingleTransformer<T, T> {
    return SingleTransformer { upstream ->
      upstream.flatMap { value ->
        betweenLifecycleEventObservable(value, startEvent, endEvent)
      }
    }
  }

  /**
   * endEvent only shapes the replay: a live endEvent does not stop the wait, and a live startEvent
   * after it still releases the value. Example with ON_RESUME and ON_PAUSE: if the past list holds
   * ON_RESUME but not ON_PAUSE, the value goes out at once; if it holds ON_PAUSE, the value waits
   * for the next live ON_RESUME.
   */
  private fun <T : Any> betweenLifecycleEventObservable(
      value: T,
      startEvent: Lifecycle.Event,
      endEvent: Lifecycle.Event
  ): Single<T> {
    // Live events are watched before the state is read (see above). Once endEvent counts as past,
    // the replay is empty, so only a live startEvent releases the value.
    return onEvent()
        .mergeWith(Observable.defer {
          Observable.fromIterable(generatePastLegalLifeCycleEvents(lifecycle.currentState, endEvent))
        })
        .filter { event -> event == startEvent }
        .firstOrError()
        .map { value }
  }
}
