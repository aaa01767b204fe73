package co.galvania.android.core.dye.common.graph

import java.util.Stack

/**
 * Wraps a simple HashSet of pair(parentName, [DyeNode]) in order to construct a traversable tree of nodes.
 *
 * Developers can use this class to define a way to cache and resolve class values.
 * */
class DyeTree<T : DyeNode> {
    /**
     * A data structure used to store nodes, to be resolved later once all nodes are considered.
     *
     * Nodes whose parent is not known yet stay here until that parent is added.
     * */
    private val looseNodes = HashSet<Pair<String?, T>>()

    /**
     * The cast is unchecked: a node that is not a T is stored anyway and only fails where it is
     * read back as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun addNode(parentName: String?, node: DyeNode) {
        /* Look for the parent among the known nodes. */
        val linkedParent = parentName?.let { findNodeByName(parentName) }

        // An unknown parent keeps the node loose until a later add supplies it. Entries with a
        // null parent stay loose for good and act as roots.
        if (linkedParent != null) {
            linkedParent.addNode(node)
        } else {
            looseNodes.add(parentName to (node as T))
        }

        // The new node may be the parent that earlier loose nodes were waiting for, so every add
        // retries all of them.
        resolveLooseNodes()
    }

    /**
     * @return all nodes that have not been resolved.
     * */
    fun getUnresolvedNodes(): List<Pair<String?, T>> =
        looseNodes.filter { it.first != null }

    /**
     * @return the root and unresolved nodes of this tree.
     * */
    fun getNodes(): List<T> = looseNodes.map { it.second }

    /**
     * Resolves singular and/or nested nodes to their appropriate parent and/or child.
     *
     * Extended nodes are resolved once parent nodes are entered.
     * */
    private fun resolveLooseNodes() {
        /* Record nodes that have been resolved + discard them. */
        val resolvedNodes = ArrayList<Pair<String?, T>>(3)

        /* This ensures that all nodes are visited before being discarded. */
        looseNodes.filter { it.first != null }.forEach { (parentName, node) ->

            val parentNode = findNodeByName(parentName!!)

            // Loose subtrees are searched too, so a node can attach to a parent that is itself
            // still waiting for its own parent.
            parentNode?.let {
                parentNode.addNode(node)
                resolvedNodes += parentName to node
            }
        }

        // Resolved entries are dropped only after the pass, so each pass searches the same set of
        // roots.
        resolvedNodes.forEach(looseNodes::remove)

        when (resolvedNodes.isNotEmpty()) {
            // Attaching nodes can reveal further parents, so passes repeat until one resolves
            // nothing. Each pass removes at least one entry, so this ends.
            true -> resolveLooseNodes()
            else -> { /*no-op*/
            }
        }
    }

    /**
     * Performs a depth first search for a node associated with this tree.
     *
     * @param name corresponds to the name of the node being searched for, this is usually a style name.
     * */
    fun findNodeByName(name: String, traversalPath: Stack<T>? = null): T? {
        return findNode({ element -> element.name == name }, traversalPath ?: Stack())
    }

    /**
     * Performs a depth first search for a node associated with this tree.
     * */
    @Suppress("UNCHECKED_CAST")
    fun findNode(
            searchFunction: (DyeNode) -> Boolean,
            traversalPath: Stack<T>
    ): T? = looseNodes.firstNotNullOfOrNull { (_, node) ->
        traversalPath.clear()
        // The path is cleared for each root, so it only describes the root where the match was
        // found.
        node.findNode(node, searchFunction, traversalPath as Stack<DyeNode>)
    } as T?


    companion object {
        // Items are added in list order, and a child may come before its parent.
        fun <T: DyeNode> create(items: List<Pair<String?, DyeNode>>): DyeTree<T> {
            val tree = DyeTree<T>()

            for ((parentName, node) in items) {
                tree.addNode(parentName, node)
            }

            return tree
        }
    }
}
