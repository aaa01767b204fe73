/*
 * Keeps one process-wide registry that maps a card name to a builder taking a JSON config, an
 * inlined flag and a style feature name. Registering a name twice keeps only the last builder.
 * resolveCard finds a card by name only after that name has been registered.
 */
package co.galvania.android.core.componentsv2.shared

import co.galvania.android.core.componentsv2.customcards.statefulcard.StatefulCard
import co.galvania.android.core.componentsv2.customcards.stylelablecards.DefaultStyleFeature
import co.galvania.android.core.componentsv2.customcards.stylelablecards.StyleFeature
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard

object SharedComponentsManager {
    val sharedComponents: MutableMap<String, (
        config: JSON,
        isInlined: Boolean,
        styleFeatureType: String
    ) -> SpencerTemplateCard<*>?> = mutableMapOf()

    /**
     * Returns the registry map itself, so changes made through the result alter the shared
     * registry.
     */
    fun getComponents(): MutableMap<String, (
        config: JSON,
        isInlined: Boolean,
        styleFeatureType: String
    ) -> SpencerTemplateCard<*>?> {
        return sharedComponents
    }

    /**
     * Because function types are covariant in their return type, a builder typed to return T can
     * be stored where the map expects a SpencerTemplateCard<*> return.
     */
    fun <T : SpencerTemplateCard<*>> registerComponent(
        registerName: String,
        constructorCallback: (config: JSON, isInlined: Boolean, styleFeatureType: String) -> T
    ) {
        sharedComponents[registerName] = constructorCallback
    }

    @JvmOverloads
    fun resolveCard(
        cardName: String,
        config: JSON,
        isInlined: Boolean = true,
        styleFeature: StyleFeature = DefaultStyleFeature.Default
    ): StatefulCard<*>? {
        // Null when the name is unregistered, the builder gives no card, or the built card is not a
        // StatefulCard. The style feature is passed by its name.
        return this.getComponents()[cardName]?.invoke(config, isInlined, styleFeature.name) as? StatefulCard<*>
    }
}
