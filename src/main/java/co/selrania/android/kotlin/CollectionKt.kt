/*
 * Extension helpers for lists and iterables: summing Float values picked by a selector, appending
 * an iterable to a mutable list behind an optional separator, and interleaving a separator between
 * list elements. Every function here is marked deprecated, with a same-named replacement given in
 * its annotation.
 */
package co.selrania.android.kotlin

@Deprecated(
        message = "Please use the November Five Collections library instead",
        replaceWith = ReplaceWith("sumByFloat(selector)", "co.selrania.android.collections.utils.sumByFloat")
)
/**
 * Accumulates from 0F in iteration order, so an empty iterable yields 0F and the selector runs
 * once per element.
 */
inline fun <T> Iterable<T>.sumByFloat(selector: (T) -> Float): Float {
    var sum: Float = 0F
    for (element in this) {
        sum += selector(element)
    }
    return sum
}

@Deprecated(
        message = "Please use the November Five Collections library instead",
        replaceWith = ReplaceWith("join(iterableToJoin)", "co.selrania.android.collections.utils.join")
)
fun <T> MutableList<T>.join(iterableToJoin: Iterable<T>,
                            separator: T?) {

    // An empty iterable returns before anything is added, so no separator is left dangling at the
    // end.
    if (iterableToJoin.count() == 0)
        return

    // With separator s, [a] joined with [b, c] becomes [a, s, b, c]; with null it becomes [a, b,
    // c].
    if (separator != null)
        add(separator)

    addAll(iterableToJoin)
}

@Deprecated(
        message = "Please use the November Five Collections library instead",
        replaceWith = ReplaceWith("join(separator)", "co.selrania.android.collections.utils.join")
)
fun <T> List<T>.join(separator: T): List<T> {
    // An empty list is returned as the same instance, not a copy.
    if (this.size == 0)
        return this

    // Capacity 2n-1 fits n elements plus n-1 separators; for 3 elements that is 5 slots.
    val result = ArrayList<T>(this.size + this.size - 1)
    forEachIndexed { index, t ->
        result.add(t)
        // Skips the separator after the last element: [a, b, c] with s gives [a, s, b, s, c].
        if (index < this.size - 1)
            result.add(separator)
    }
    return result
}
