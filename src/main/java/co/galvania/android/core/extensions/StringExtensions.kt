/*
 * Converts underscore- or space-separated text to lowerCamelCase.
 */
package co.galvania.android.core.extensions

fun String.toCamelCase(): String {
    val original: String = this
    var toUpper = original

    if (original.contains("_") || original.contains(" ")) {
        toUpper = ""

        // With an underscore present, both separators split: "foo_bar baz" becomes "FooBarBaz".
        if (original.contains("_")) for (w in original.split("_", " ")) {
            toUpper += w.capitalize()
        }
        else if (original.contains(" ")) for (w in original.split(" ")) {
            toUpper += w.capitalize()
        }
    }
    // Empty or separator-only input makes toUpper[0] throw.
    return "${toUpper[0].toLowerCase()}${toUpper.subSequence(1, toUpper.length)}"
}
