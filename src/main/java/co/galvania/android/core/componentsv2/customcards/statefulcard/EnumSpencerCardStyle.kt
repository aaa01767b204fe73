package co.galvania.android.core.componentsv2.customcards.statefulcard

import androidx.annotation.StringDef
import co.galvania.android.core.componentsv2.customcards.stylelablecards.DefaultStyleFeature

/**
 * The style names a card accepts, as parsed by StatefulCard.parseStyleFeature.
 */
@StringDef(DefaultStyleFeature.DEFAULT, DefaultStyleFeature.FOCUS, DefaultStyleFeature.ERROR)
@Retention(AnnotationRetention.SOURCE)
annotation class EnumSpencerCardStyle
