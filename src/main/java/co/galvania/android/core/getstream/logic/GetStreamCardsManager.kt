package co.galvania.android.core.getstream.logic

import co.galvania.android.core.getstream.models.CoreStreamActivityModel

/**
 * Only one callback is kept per card type; registering a type again replaces the previous one.
 */
object GetStreamCardsManager {

    private val streamTypes = mutableMapOf<String, ModuleTypeAndCallback<out CoreStreamActivityModel>>()

    /**
     * Whether at least one card type is registered
     */
    val hasActiveCardModels: Boolean get() = streamTypes.isNotEmpty()

    /**
     * So we have:
     * - provide a model class type
     * - from that model we extract the internal card type
     * - we register that card type together with the class
     *
     * @param fireAction This will be invoked, once a card is fired
     */
    fun <modelClass : CoreStreamActivityModel> registerStreamType(
        cls: Class<modelClass>,
        fireAction: suspend modelClass.() -> Unit,
    ) {
        // The instance exists only to read internalCardType. So cls needs a public no-argument
        // constructor; newInstance() throws otherwise.
        val cardModel = cls.newInstance()
        // Keyed by internalCardType, so two model classes sharing a card type overwrite each
        // other.
        streamTypes[cardModel.internalCardType] = ModuleTypeAndCallback(cls, fireAction)
    }

    /**
     * Resolve a card type
     */
    fun resolve(internalCardName: String): ModuleTypeAndCallback<*>? =
        streamTypes[internalCardName]
}
