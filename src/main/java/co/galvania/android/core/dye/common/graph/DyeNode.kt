package co.galvania.android.core.dye.common.graph

import java.util.Stack

/**
 * Base tree node for various Dye elements.
 *
 * Each node holds its child [nodes].
 * */
abstract class DyeNode(val name: String) {
    /**
     * addNode keeps child names unique; the set itself does not compare nodes by name.
     */
    val nodes: HashSet<DyeNode> = HashSet()

    fun addNode(node: DyeNode) {
        // A child with the same name is replaced by the new node, which first takes over the old
        // node's children.
        val existingNode = nodes.find { it.name == node.name }

        if (existingNode == null) {
            nodes.add(node)
        } else {
            /* Copy over any nodes. */
            node.nodes.addAll(existingNode.nodes)

            /* Classes are treated as the latest amendments of the declared node. */
            nodes.remove(existingNode)
            nodes.add(node)
        }
    }

    /**
     * Conducts a depth first search for a node satisfying [searchFunction], starting at [node].
     *
     * [traversalPath] holds the nodes passed on the way to the found node.
     * */
    fun findNode(
            node: DyeNode,
            searchFunction: (DyeNode) -> Boolean,
            traversalPath: Stack<in DyeNode>
    ): DyeNode? = when {
        // A match is returned before being pushed, so traversalPath ends up holding only its
        // ancestors, starting with [node].
        searchFunction(node) -> node
        else -> {
            traversalPath.push(node)
            node.nodes.firstNotNullOfOrNull { subnode ->
                findNode(subnode, searchFunction, traversalPath)
            } ?: run {
                // A branch without a match is popped, so the path is empty again when nothing is
                // found.
                traversalPath.pop()
                null
            }
        }
    }
}
