/*
 * Builds and caches an org chart tree on demand from the user info and user relations services.
 * Nodes are created once per URL and kept in a lookup table, so a person reached through different
 * parents shares one node. Each node caches its fetched user info and its child list, and later
 * requests replay those caches instead of calling the services again. clean drops the root and the
 * table.
 */
package co.galvania.android.orgchart.chart.viewmodel

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.user.relation.IUserRelationsProvider
import co.galvania.android.core.viewmodel.BaseViewModel
import co.galvania.android.orgchart.chart.model.ChartTreeNode
import co.galvania.android.orgchart.chart.model.UserUrl

import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

class ChartViewModel(
        private val mUserViewModel: UserProvider,
        private val userRelationsProvider: IUserRelationsProvider
) : BaseViewModel() {

    companion object {
        const val EMPTY_PARENT_NODE_URL = "empty_parent_node_url"
    }

    private var mRoot: ChartTreeNode? = null
    /**
     * Maps each user URL to its single node; all node reuse goes through this table.
     */
    private val mLookupTable: HashMap<String, ChartTreeNode> = HashMap()


    fun createRootNode(userInfoUrl: String): ChartTreeNode {
        val root = ChartTreeNode(userInfoUrl)
        mLookupTable[userInfoUrl] = root
        mRoot = root
        return root
    }

    fun requestUserInfoForNode(node: ChartTreeNode): Observable<SpencerUser> {
        // Serves cached info without a service call. Otherwise it fetches the info, stores it on
        // the node and registers the node if its URL is not yet in the table.
        return if (node.userInfo != null) {
            ServiceProvider.get(LoggingService::class.java).log(this, "Cache userinfo")
            Observable.just(node.userInfo)
        } else {
            mUserViewModel.getUserInfoForAbsoluteUrl(node.userUrl)
                    .flatMap { spencerUser: SpencerUser ->
                        node.userInfo = spencerUser
                        addNodeToTree(node)

                        Observable.just(spencerUser)
                    }
        }
    }

    fun requestChildren(parentNode: ChartTreeNode, nodeUserInfo: SpencerUser, limit: Long): Observable<SpencerUser> {
        // A cached child list is replayed from the node. concatMapEager subscribes to every info
        // request at once but still emits users in child order.
        if (parentNode.children != null) {
            ServiceProvider.get(LoggingService::class.java).log(this, "Cache children")
            return Observable.fromIterable(parentNode.children!!)
                    .take(limit)
                    .concatMapEager { node ->
                        requestUserInfoForNode(node)
                    }
        }
        // A null provider result yields an empty stream. The full child list is stored before
        // take(limit), so a later call with a larger limit is served from the cache with all
        // children.
        return userRelationsProvider.getTeamApiResponseForUser(nodeUserInfo.spencer_uuid)
                ?.flatMap { userApiResponse ->
                    val nodes = createNodesFromResponse(userApiResponse)
                    parentNode.children = nodes
                    Observable.fromIterable(nodes)
                }
                ?.take(limit)
                ?.concatMapEager { node ->
                    requestUserInfoForNode(node)
                } ?: Observable.empty()
    }

    private fun createNodesFromResponse(response: ApiResponse): List<ChartTreeNode> {
        val nodes = arrayOfNulls<ChartTreeNode>(response.data.size)
        var i = 0
        // Reuses the node for any href already in the table and otherwise creates and registers
        // one. Example: hrefs [a, b] with a known gives [existing a, new b]. A repeated href maps
        // to the same node twice.
        for (l in response.data) {
            if (mLookupTable.containsKey(l.href)) {
                nodes[i] = mLookupTable[l.href]
            } else {
                val childNode = ChartTreeNode(l.href)
                nodes[i] = childNode
                mLookupTable[childNode.userUrl] = childNode
            }
            i++
        }
        // Every slot is filled by the loop, so this only narrows the element type.
        return nodes.filterNotNull()
    }

    private fun addNodeToTree(node: ChartTreeNode) {
        if (!mLookupTable.containsKey(node.userUrl)) {
            mLookupTable[node.userUrl] = node
        }
    }

    @Suppress("ReturnCount")
    fun requestColleagues(parentNode: ChartTreeNode, focusNode: ChartTreeNode): Observable<List<UserUrl>> {
        if (parentNode.children != null) {
            val nodesUrl = parentNode.children?.map {
                UserUrl(it.userUrl)
            }
            return Observable.just(nodesUrl)
        }
        // Without the focus node's fetched info there is no uuid to query, so nothing is emitted.
        val uuid = focusNode.userInfo?.spencer_uuid ?: return Observable.empty()
        return userRelationsProvider.getColleaguesApiResponseForUser(uuid)?.map { userApiResponse ->
            val nodes = createNodesFromResponse(userApiResponse)
            parentNode.children = nodes
            // Maps the response hrefs, which match the URLs of the nodes just stored, in the same
            // order.
            userApiResponse.data.map { UserUrl(it.href) }
        } ?: Observable.empty()
    }

    fun findNodeInTreeWithUrl(url: String): ChartTreeNode? {
        // Finds only URLs registered by createRootNode, createNodesFromResponse or addNodeToTree.
        if (mLookupTable.containsKey(url)) {
            return mLookupTable[url]
        }
        ServiceProvider.get(LoggingService::class.java).log(this, "Didn't found node: $url")

        return null
    }

    override fun clean() {
        super.clean()
        mRoot = null
        ServiceProvider.get(LoggingService::class.java).log(this, "Clearing chartviewmodel")
        // After this, every lookup logs and returns null until new nodes are created.
        mLookupTable.clear()
    }


}
