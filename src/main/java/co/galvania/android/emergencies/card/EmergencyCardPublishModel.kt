/*
 * Carries a publish time and a left icon style as one component model.
 */
package co.galvania.android.emergencies.card

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewStyle
import org.joda.time.DateTime

data class EmergencyCardPublishModel(
    val publishedAt: DateTime,
    val iconLeft: ImageViewStyle
) : ComponentModel()
