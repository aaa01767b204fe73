package co.galvania.android.core.feed

import com.obravia.android.spencer.core.data.card.view.DbCard

/**
 * Add and remove calls only change the card list; applyChanges writes new and deleted cards to the
 * database, and removeAllCards never touches it.
 */
interface FeedService {

    /**
     * Add a [DbCard][com.obravia.android.spencer.core.data.card.view.DbCard] to the list of all cards
     *
     * @param card The DbCard to add
     */
    fun addCard(card: DbCard<out Any>)

    /**
     * Adds a [DbCard][com.obravia.android.spencer.core.data.card.view.DbCard] to the list of added
     * cards asynchronously also taking care of checking mandatory [CardGroup][com.obravia.android.spencer.core.data.card.CardGroup]s
     *
     * @param card The DbCard to add
     * @return ``true``, if feed should be reloaded
     */
    suspend fun addCardAsync(card: DbCard<out Any>): Boolean

    /**
     * Stores and updates the new and deleted cards to the database
     */
    suspend fun applyChanges()

    /**
     * @return The list of all [DbCards][com.obravia.android.spencer.core.data.card.view.DbCard] that are initially displayed in the feed without any user interaction.
     */
    fun getImmutableFeedCards(): List<DbCard<out Any>>

    /**
     * @param type Class of card data to filter subtypes and fetch only compatible types.
     * @param cardType The name of the card. Could also be set with `@SerializeName` annotation
     * @return The list of all [DbCards][com.obravia.android.spencer.core.data.card.view.DbCard] that are initially displayed in the feed without any user interaction.
     */
    fun <T> getImmutableFeedCards(type: Class<T>, cardType: String): List<T>

    /**
     * Unfiltered, unlike the typed getters: elements are DbCard<*>, so callers must check the card
     * data type before casting it.
     */
    fun getCards(): MutableList<DbCard<*>>

    /**
     * @param type Class of card data to filter subtypes and fetch only compatible types.
     * @param cardViewConstant constant in [CardView](DbCard.CardView) interface
     * @return List of cards of specified type
     */
    @Deprecated("Deprecated way of managing cards. Card is not gonna be added at runtime dynamically", ReplaceWith("addCard(card)"),
            level = DeprecationLevel.WARNING)
    fun <T> getAllCards(type: Class<T>, cardViewConstant: String): List<T>

    /**
     * Add or update a [DbCard][com.obravia.android.spencer.core.data.card.view.DbCard] to the list of added
     * cards. If this card was previously in the list of removed cards it will be removed from this list.
     * @param card The DbCard to add
     */
    @Deprecated("Deprecated way of managing cards. Card is not gonna be added at runtime dynamically.", ReplaceWith("addOrUpdateUniqueCard(card: DbCard<out Any>)"),
            level = DeprecationLevel.WARNING)
    fun addOrUpdateUniqueCard(card: DbCard<out Any>)

    /**
     * Takes a single function rather than adding to a collection of listeners; any type filtering
     * of the delivered DbCard<*> list is left to the callback.
     */
    fun setNewCardsListener(callback: (List<DbCard<*>>) -> Unit)

    /**
     * Deletes a card and updates the other cards dismiss state associated with the deleted card
     *
     * @param card                 Card to delete
     */
    fun removeCard(card: DbCard<*>, onlyUpdateState: Boolean = true)

    /**
     * Deletes a card and updates the other cards dismiss state associated with the deleted card
     *
     * @param card                 Card to delete
     */
    suspend fun removeCardAndNotify(card: DbCard<*>)

    /**
     * Removes all cards from list of added cards, which have the given viewType assigned
     *
     * @param viewType The type of the card defined in
     * [com.obravia.android.spencer.core.data.card.view.DbCard.CardView]
     */
    fun removeCardsForType(viewType: String)

    /**
     * Removes all cards from card list, but does not remove them from the db.
     */
    fun removeAllCards()

    /**
     * @param type Class of card data to filter subtypes and fetch only compatible types.
     * @param cardViewConstant The type of the card defined in
     * [com.obravia.android.spencer.core.data.card.view.DbCard.CardView]
     * @return The list of all deleted [DbCards][com.obravia.android.spencer.core.data.card.view.DbCard].
     */
    fun <T> getDeletedCards(type: Class<T>, cardViewConstant: String): Iterable<T>

}
