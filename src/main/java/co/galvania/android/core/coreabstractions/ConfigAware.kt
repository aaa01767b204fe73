/*
 * Contract for components that react to configuration changes.
 */
package co.galvania.android.core.coreabstractions

interface ConfigAware {

    fun onConfigChanged()
}
