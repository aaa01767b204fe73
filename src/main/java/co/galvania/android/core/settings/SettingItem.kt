/*
 * Declares an empty class with no members in this package.
 */
package co.galvania.android.core.settings

class SettingItem
