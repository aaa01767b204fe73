/*
 * Enabled state a ComponentModel carries, which defaults there to ENABLED.
 */
package co.galvania.android.core.components

enum class IsEnabled {
	DISABLED,
	ENABLED,
	ENABLED_WITH_CLICK
}
