/*
 * Keeps one ComponentModel per state and returns the one for the current state, starting from the
 * NORMAL entry.
 */
package co.galvania.android.core.componentsv2.customcards.statefulcard

import co.galvania.android.core.components.ComponentModel

class StatefulComponent<T : ComponentStateEnum> @JvmOverloads constructor(
    private val componentStates: Map<T, ComponentModel>,
    state: ComponentStateEnum = ComponentStateEnum.NORMAL
) {
    private var currentComponent: ComponentModel? = componentStates[ComponentStateEnum.NORMAL]

    fun getComponent() = currentComponent

    init {
        setState(state)
    }

    fun setState(newState: ComponentStateEnum) {
        // A state missing from the map keeps the previous component, e.g. WARNING when only NORMAL
        // and ERROR exist. That component is null when NORMAL is also absent.
        if (componentStates.containsKey(newState)) {
            currentComponent = componentStates[newState]
        }
    }
}
