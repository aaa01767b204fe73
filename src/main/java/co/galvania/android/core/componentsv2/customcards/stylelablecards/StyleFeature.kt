package co.galvania.android.core.componentsv2.customcards.stylelablecards

/**
 * Represents all available style sheets that a card can use
 */
abstract class StyleFeature(val name: String)
