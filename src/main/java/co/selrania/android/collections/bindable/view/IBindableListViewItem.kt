package co.selrania.android.collections.bindable.view

/**
 * A list row view that shows one model and is told its position in the list.
 */
interface IBindableListViewItem<T> {
    fun bind(model: T, position: Int)
}
