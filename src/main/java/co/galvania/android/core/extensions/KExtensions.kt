/*
 * Guards lambdas against null inputs and adds small RxJava and list helpers. Each valuesAreNotNull
 * overload runs success with smart-cast values only when every argument is non-null. Otherwise it
 * runs the optional failure lambda with the raw values. The overloads without failure pass null,
 * so a null input gives null.
 */
package co.galvania.android.core.extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A null result can mean either that no failure handler was given or that success or failure
 * itself returned null.
 */
fun <T1, T2, R> valuesAreNotNull(param1: T1?, param2: T2?, success: (T1, T2) -> R, failure: ((param1: T1?, param2: T2?) -> R)?): R? {
    if (param1 != null && param2 != null) {
        return success(param1, param2)
    } else {
        // failure receives the original nullable values, so it can tell which argument was
        // missing.
        return if (failure != null) failure(param1, param2)
        else null
    }
}

fun <T1, T2, T3, R> valuesAreNotNull(param1: T1?, param2: T2?, param3: T3?, success: (T1, T2, T3) -> R, failure: ((param1: T1?, param2: T2?, param3: T3?) -> R)?): R? {
    if (param1 != null && param2 != null && param3 != null) {
        return success(param1, param2, param3)
    } else {
        return if (failure != null) failure(param1, param2, param3)
        else null
    }
}

fun <T1, T2, T3, T4, R> valuesAreNotNull(param1: T1?, param2: T2?, param3: T3?, param4: T4?, success: (T1, T2, T3, T4) -> R, failure: ((param1: T1?, param2: T2?, param3: T3?, param4: T4?) -> R)?): R? {
    if (param1 != null && param2 != null && param3 != null && param4 != null) {
        return success(param1, param2, param3, param4)
    } else {
        return if (failure != null) failure(param1, param2, param3, param4)
        else null
    }
}

fun <T1, T2, T3, T4, R> valuesAreNotNull(param1: T1?, param2: T2?, param3: T3?, param4: T4?, success: (T1, T2, T3, T4) -> R): R? {
    return valuesAreNotNull(param1, param2, param3, param4, success, null)
}

fun <T1, T2, T3, R> valuesAreNotNull(param1: T1?, param2: T2?, param3: T3?, success: (T1, T2, T3) -> R): R? {
    return valuesAreNotNull(param1, param2, param3, success, null)
}

fun <T1, T2, R> valuesAreNotNull(param1: T1?, param2: T2?, success: (T1, T2) -> R): R? {
    return valuesAreNotNull(param1, param2, success, null)
}

/**
 * Lets callers write `disposables += subscription` instead of calling add.
 */
operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}

/** Turns a `when` into an expression so the compiler checks that it is exhaustive. */
val <T> T.exhaustiveWhen: T get() = this

/**
 * The elements up to and including the first one matching [predicate]; all of them when none
 * matches.
 */
fun <T> List<T>.takeUntil(predicate: (T) -> Boolean): List<T> {
    val index = indexOfFirst(predicate)
    // Example: [3, 8, 1] with `it > 5` gives index 1, so subList(0, 2) = [3, 8]. subList is a view
    // over this list, not a copy.
    return if (index < 0) this else subList(0, index + 1)
}
