package co.galvania.android.core.components.list.avatar.model

import co.galvania.android.core.components.ComponentModel

/**
 * Base model for [Avatar]. Used for polymorphism
 */
open class AvatarBaseModel : ComponentModel()
