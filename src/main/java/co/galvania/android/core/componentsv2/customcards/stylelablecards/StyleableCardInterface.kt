package co.galvania.android.core.componentsv2.customcards.stylelablecards

/**
 * Contract for cards whose look follows a StyleFeature and the state of their action. Background
 * values are color resource ids, as StyleableCard supplies R.color.neutral_6; the nullable ones
 * may be left unset.
 */
interface StyleableCardInterface<CardConfig> {
    /**
     * Updates style and style features by composing all together
     */
    fun updateStyle()

    /**
     * Parses a style feature from its name
     */
    fun parseStyleFeature(name: String?): StyleFeature?

    /**
     * Representing a background once the card action is WARNING or NORMAL
     */
    val backgroundNormal: Int?

    /**
     * Representing a background once the card action is DONE
     */
    val backgroundDone: Int?

    /**
     * Representing if the feed should listen to changes to the style property
     */
    val listenStyleInFeed: Boolean

    /**
     * Representing a background once the card action is EXPIRED
     */
    val backgroundExpired: Int?

    /**
     * Representing a background once the card action is ERROR
     */
    val backgroundError: Int?

    /**
     * Representing a background once the card action is WARNING
     */
    val backgroundWarning: Int?

    /**
     * Representing a background once the card action is COMPLETED
     */
    val backgroundCompleted: Int?

    /**
     * Representing a background once the card action is EXTERNAL
     */
    val backgroundExternal: Int?
}
