package co.selrania.android.collections.collections.observable

/**
 * A copy of the given items. Null items are kept as they are.
 */
@Suppress("UNCHECKED_CAST")
class ArrayListObservable<T>(items: Collection<out T?>) : ArrayList<T>(items as Collection<T>), IObservableCollection<T> {

    override fun getItem(position: Int): T = get(position)
}
