package co.galvania.android.extensionframework.cards.triggerinvocation

import co.galvania.android.core.getstream.models.CoreStreamActivityModel

data class TriggerInvocationStreamsModel(
    var categories: List<Int>? = null,
    var href: String = "",
    var ttl: String? = null
) : CoreStreamActivityModel() {

    override val internalCardType = "trigger_invocation"

    override fun <ModelInstance : CoreStreamActivityModel> addFromExtras(
        extrasData: Map<String, *>,
        model: ModelInstance
    ): ModelInstance {

        // Unchecked cast: only the List type is checked, not its elements; a missing or non-list
        // value gives null.
        categories = extrasData["categories"] as? List<Int>
        // toString() on a missing key yields the text "null" for href; a missing ttl stays null, so
        // the trigger never expires.
        href = extrasData["href"].toString()
        ttl = extrasData["ttl"]?.toString()

        return model
    }
}
