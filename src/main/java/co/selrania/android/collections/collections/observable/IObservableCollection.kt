package co.selrania.android.collections.collections.observable

/**
 * A list an adapter shows, read by position.
 */
interface IObservableCollection<T> : List<T> {
    fun getItem(position: Int): T
}
