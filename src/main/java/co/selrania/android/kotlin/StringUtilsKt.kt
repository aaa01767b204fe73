/*
 * Returns the fallback when the receiver is null or empty; a non-empty blank string such as " " is
 * kept.
 */
package co.selrania.android.kotlin

@Deprecated(
        message = "Please use the November Five Utils Library",
        replaceWith = ReplaceWith("ifNonEmptyOr(altValue)", "co.selrania.android.utils.ifNonEmptyOr")
)
fun String?.ifNonEmptyOr(altValue: String): String {
    return if (this.isNullOrEmpty()) altValue else this!!
}
