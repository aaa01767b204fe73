package co.galvania.android.core.getstream.models

/**
 * Registration reads this from a freshly constructed instance, so it must not depend on filled
 * data.
 */
interface ICoreStreamActivityModel {
    /**
     * The card type under which the model is registered and resolved; defined by overriding it
     * in an extended class of [CoreStreamActivityModel]
     */
    val internalCardType: String
}
