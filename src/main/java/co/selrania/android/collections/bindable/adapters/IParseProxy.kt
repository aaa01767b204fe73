package co.selrania.android.collections.bindable.adapters

/**
 * Turns the input element at an index into the element shown.
 */
interface IParseProxy<INPUT, OUTPUT> {
    fun onParse(index: Int, input: INPUT): OUTPUT
}
