package co.galvania.android.core.componentsv2.shared

/**
 * A card's configuration as parsed JSON: the shape modules expose their cards with
 * (AbstractModule.exposedCards).
 */
typealias JSON = Map<String, Any>
