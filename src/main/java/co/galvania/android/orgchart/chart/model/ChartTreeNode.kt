/*
 * Holds one org chart node. Its user URL is its identity and the only property in data class
 * equality and hashing. Fetched user info and child nodes are filled in later.
 */
package co.galvania.android.orgchart.chart.model

import com.obravia.android.spencer.core.user.data.SpencerUser

data class ChartTreeNode(val userUrl: String) {

    var userInfo: SpencerUser? = null
    var children: List<ChartTreeNode>? = null

    override fun toString(): String {
        return "ChartTreeNode{" +
                ", mUserInfoUrl='" + userUrl + '\''.toString() +
                ", mUserInfo=" + userInfo +
                '}'.toString()
    }
}
