/*
 * Data for a single-line avatar row: the avatars to show and whether the row scrolls.
 */
package co.galvania.android.core.components.list.avatar.singleline

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineModel

data class AvatarSingleLineFullModel(
    val avatars: List<AvatarTwoLineModel>,
    val isScrollable: Boolean
) : ComponentModel()
