package co.selrania.android.collections.bindable.view

/**
 * A view that shows one model.
 */
interface IBindableView<T> {
    fun bind(model: T)
}
