/*
 * Lists the picker sources, each paired with a fixed integer argument.
 */
package co.galvania.android.core.pickers.mediaPicker

enum class MediaPickerOption(val arg: Int) {
    CAMERA(0),
    LIBRARY(1),
    DOCUMENT(2),
    CUSTOM(3),
}
