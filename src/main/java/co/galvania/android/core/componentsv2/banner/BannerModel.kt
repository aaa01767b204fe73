/*
 * Holds a banner's text as string resource ids, together with its button actions; the title and
 * the secondary button are optional.
 */
package co.galvania.android.core.componentsv2.banner

import androidx.annotation.StringRes
import co.galvania.android.core.components.ComponentModel

data class BannerModel @JvmOverloads constructor(
    @StringRes val description: Int,
    @StringRes val primaryButtonText: Int,
    val primaryButtonOnClick: () -> Unit,
    @StringRes val title: Int? = null,
    @StringRes val secondaryButtonText: Int? = null,
    val secondaryButtonOnClick: (() -> Unit)? = null
) : ComponentModel()
