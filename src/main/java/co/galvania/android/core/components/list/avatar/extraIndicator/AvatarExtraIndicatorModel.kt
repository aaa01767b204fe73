package co.galvania.android.core.components.list.avatar.extraIndicator

import co.galvania.android.core.components.ComponentModel

/**
 * Model for [AvatarExtraIndicator]
 */
class AvatarExtraIndicatorModel(var extraCount: Int) : ComponentModel()
