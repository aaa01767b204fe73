/*
 * Lets parsed colors and styles report their own name and an optional parent name.
 */
package co.galvania.android.core.dye.parsing

interface DyeParseable {
    val dyeName: String
    val parentDyeName: String?
}
