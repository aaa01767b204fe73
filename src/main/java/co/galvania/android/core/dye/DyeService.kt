/*
 * Turns named styles into concrete DyeStyle values by searching a style tree and a color tree,
 * applies them to views, and can restyle those views when both trees are replaced. A lookup merges
 * the style node with the nodes the tree search collects, then resolves each color reference
 * against its parent color. Results are cached by name, and views can be remembered weakly under
 * the style they were given. updateStylesAndColors swaps in trees parsed from JSON, clears the
 * cache first so no stale style survives, and reapplies styles to linked views that still exist.
 */
package co.galvania.android.core.dye

import android.view.View

import co.galvania.android.core.dye.appliers.IDyeStyleApplier
import co.galvania.android.core.dye.appliers.TextViewDyeStyleApplier
import co.galvania.android.core.dye.appliers.ViewDyeStyleApplier
import co.galvania.android.core.dye.color.DyeColor
import co.galvania.android.core.dye.color.UnresolvedDyeColor
import co.galvania.android.core.dye.common.graph.DyeTree
import co.galvania.android.core.dye.parsing.color.DyeColorParser
import co.galvania.android.core.dye.parsing.style.DyeStyleParser
import co.galvania.android.core.dye.style.DyeStyle
import co.galvania.android.core.dye.style.DyeStyleNode

import java.lang.ref.WeakReference
import java.util.Stack

class DyeService(
    var styleTree: DyeTree<DyeStyleNode>,
    var colorTree: DyeTree<DyeColor>
) {

    /**
     * Links are held weakly so they do not keep views alive; the same view can be listed twice
     * under one name.
     */
    private val linkedViews = hashMapOf<String, ArrayList<WeakReference<View>>>()

    /**
     * Only found styles are stored, so an unknown name is searched again on every call.
     */
    private val cachedStyles = hashMapOf<String, DyeStyle>()

    /**
     * The cast is unchecked; applyStyle passes a view to an applier only after its supportedView
     * check matches.
     */
    @Suppress("UNCHECKED_CAST")
    private val styleAppliers: List<IDyeStyleApplier<View>> = listOf(
        ViewDyeStyleApplier(),
        TextViewDyeStyleApplier()
    ) as List<IDyeStyleApplier<View>>

    private fun findAndMergeDyeNode(name: String): DyeStyleNode? {
        val nodeStack = Stack<DyeStyleNode>()

        val parseStyle = styleTree.findNodeByName(name, nodeStack) ?: return null

        // Stack.reduce walks from the first element pushed, so the requested node, added last,
        // overrides everything the search put in the stack and supplies the merged name.
        nodeStack.add(parseStyle)

        // Values set on a child node override the ones inherited from its ancestors
        return nodeStack.reduce { mergingStyle, currentStyle ->
            return@reduce DyeStyleNode(
                currentStyle.name,
                currentStyle.backgroundColor ?: mergingStyle.backgroundColor,
                currentStyle.tintColor ?: mergingStyle.tintColor,
                currentStyle.primaryColor ?: mergingStyle.primaryColor,
                currentStyle.secondaryColor ?: mergingStyle.secondaryColor,
                currentStyle.fontSize ?: mergingStyle.fontSize,
                currentStyle.fontName ?: mergingStyle.fontName,
                currentStyle.textUpperCase ?: mergingStyle.textUpperCase
            )
        }
    }

    /**
     * Example: a color with rgb null, its own alpha and parent "base" whose rgb is set merges to
     * base's rgb with the child's alpha and name; if the parent is not found, rgb stays as given,
     * possibly null.
     */
    private fun findAndMergeDyeColor(colorNode: UnresolvedDyeColor): DyeColor {
        val stack = Stack<DyeColor>()

        colorNode.parentName?.also { parentName ->
            colorTree.findNodeByName(parentName, stack)?.also {
                stack.push(it)
            }
        }

        stack.push(colorNode)

        // The rgb value is inherited when missing, alpha and name come from the current color
        return stack.reduce { mergingColor, currentColor ->
            return@reduce DyeColor(
                currentColor.rgb ?: mergingColor.rgb,
                currentColor.alpha,
                currentColor.name
            )
        }
    }

    /**
     * Entries stay cached until updateStylesAndColors clears them.
     */
    fun fetchDyeStyle(name: String): DyeStyle? {
        if (cachedStyles.containsKey(name)) {
            return cachedStyles[name]
        }

        val mergedDyeStyle = findAndMergeDyeNode(name)?.let { node ->
            DyeStyle(
                node.name,
                node.backgroundColor?.let { findAndMergeDyeColor(it) },
                node.tintColor?.let { findAndMergeDyeColor(it) },
                node.primaryColor?.let { findAndMergeDyeColor(it) },
                node.secondaryColor?.let { findAndMergeDyeColor(it) },
                node.fontSize,
                node.fontName,
                node.textUpperCase
            )
        }

        mergedDyeStyle?.also {
            cachedStyles[name] = it
        }

        return mergedDyeStyle
    }

    /**
     * An unknown style returns false before linking, so it never enters linkedViews.
     */
    fun applyStyle(view: View, styleName: String, linkToStyle: Boolean = true): Boolean {
        val dyeStyle = fetchDyeStyle(styleName) ?: return false

        if (linkToStyle) {
            linkViewToStyle(view, styleName)
        }

        applyStyle(view, dyeStyle)
        return true
    }

    private fun linkViewToStyle(view: View, styleName: String) {
        if (!linkedViews.containsKey(styleName)) {
            linkedViews[styleName] = ArrayList(5)
        }

        linkedViews[styleName]?.add(WeakReference(view))
    }

    private fun applyStyle(view: View, dyeStyle: DyeStyle) {
        // Every matching applier runs in list order, so a TextView gets the View applier first and
        // the TextView applier after it.
        val appliers = styleAppliers.filter {
            it.supportedView().isInstance(view)
        }

        appliers.forEach {
            it.applyStyle(view, dyeStyle)
        }
    }

    private fun cleanLinkedviews() {
        linkedViews.entries.forEach {
            it.run {
                value.removeAll { viewRef ->
                    viewRef.get() == null
                }
            }
        }
    }

    fun updateStylesAndColors(styleJson: String, colorJson: String) {
        // Parsing happens before any state changes, so if it throws, the old trees and cache
        // remain.
        val format = DyeService.create(styleJson, colorJson)

        cachedStyles.clear()

        styleTree = format.styleTree
        colorTree = format.colorTree

        // Only entries whose views were collected are removed; emptied lists keep their keys.
        cleanLinkedviews()

        linkedViews
            .flatMap { linked ->
                linked.value.map {
                    linked.key to it
                }
            }
            .map {
                // Styles are fetched again from the new trees and re-cached; a name the new trees
                // lack yields null, so its views are skipped but stay linked.
                fetchDyeStyle(it.first) to it.second.get()
            }
            .filter { pair ->
                pair.first != null && pair.second != null
            }
            .forEach { pair ->
                pair.second?.also {
                    applyStyle(it, pair.first!!)
                }
            }
    }

    companion object {
        fun create(styleJson: String, colorJson: String): DyeService {
            val parser = DyeStyleParser()
            val colorFormatter = DyeColorParser()

            val colorList = colorFormatter.parse(colorJson)
            val styleList = parser.parse(styleJson)

            // Each parsed entry becomes a pair of its parent name and node, which DyeTree.create
            // builds into a tree.
            val colorNameTree = colorList.map { it.parentDyeName to it.toDyeColor() }
            val styleNameTree = styleList.map { it.parentDyeName to it.toDyeStyle() }

            val colorTree = DyeTree.create<DyeColor>(colorNameTree)
            val styleTree = DyeTree.create<DyeStyleNode>(styleNameTree)

            return DyeService(styleTree, colorTree)
        }
    }
}
