/*
 * Contract for cards that hold a ComponentStateEnum, notify a rebuild callback when it changes,
 * and build separate component lists for feed and inlined display.
 */
package co.galvania.android.core.componentsv2.customcards.statefulcard

import android.content.Context
import co.galvania.android.core.components.ComponentModel

interface StatefulCardInterface<CardConfig> {
    fun initState(model: CardConfig)
    var rebuildCallback: () -> Unit
    val currentState: ComponentStateEnum
    fun setState(newState: ComponentStateEnum, force: Boolean = false)
    fun createCardComponentsFeed(context: Context, model: CardConfig, position: Int): List<ComponentModel>
    fun createCardComponentsInlined(context: Context, model: CardConfig, position: Int): List<ComponentModel>
}
