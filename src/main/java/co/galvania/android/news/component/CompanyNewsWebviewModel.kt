/*
 * Carries a news item's id, name, content and blacklist as a component model, with replaceable
 * pause and resume callbacks.
 */
package co.galvania.android.news.component

import co.galvania.android.core.components.ComponentModel

data class CompanyNewsWebviewModel(
        val newsItemId: Int,
        val newsItemName: String,
        val newsItemContent: String,
        val blackList: ArrayList<String>
) : ComponentModel() {

    /**
     * Both callbacks sit outside the constructor, so the data-class equals, hashCode and copy
     * ignore them, and a copy gets no-op defaults.
     */
    var onPause: (onTop: Boolean) -> Unit = {}

    var onResume: () -> Unit = {}

}
