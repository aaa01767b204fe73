/*
 * Lists the card states; each constant's arg string is the same as its name.
 */
package co.galvania.android.core.componentsv2.customcards.statefulcard

enum class ComponentStateEnum(val arg: String) {
    NORMAL("NORMAL"),
    WARNING("WARNING"),
    ERROR("ERROR"),
    COMPLETED("COMPLETED"),
    EXPIRED("EXPIRED"),
    EXTERNAL("EXTERNAL"),
    DONE("DONE"),
}
