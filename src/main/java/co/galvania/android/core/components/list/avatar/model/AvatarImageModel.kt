/*
 * Describes an avatar that shows a loaded image and falls back to a resource icon. Both factories
 * use the normal avatar icon and background colors, and the private constructor leaves them as the
 * only way to build it.
 */
package co.galvania.android.core.components.list.avatar.model

import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

/**
 * Model for [Avatar]. Uses the uri to show the image inside the Avatar.
 * The url needs to be a general resource set as [ImageViewSource.preCacheUrl]
 */
class AvatarImageModel private constructor(val source: ImageViewSource) : AvatarBaseModel() {

    companion object {
        /**
         * Puts the address in imageUri and names the call get_image; fallbackIconId becomes the
         * style's imageResourceId.
         */
        fun normal(imageUri: String, fallbackIconId: Int) = AvatarImageModel(
            ImageViewSource(
                imageViewStyle = ImageViewStyle(
                    imageResourceId = fallbackIconId,
                    colorResourceId = R.color.avatar_normal_icon,
                    backgroundColorResourceId = R.color.avatar_normal_bg
                ),
                imageUri = imageUri,
                apiCallName = "get_image"
            )
        )

        /**
         * Same style and call name as normal, but imageUri is null and the address goes into
         * mediaUri instead.
         */
        fun storageMedia(mediaUri: String, fallbackIconId: Int) = AvatarImageModel(
            ImageViewSource(
                imageViewStyle = ImageViewStyle(
                    imageResourceId = fallbackIconId,
                    colorResourceId = R.color.avatar_normal_icon,
                    backgroundColorResourceId = R.color.avatar_normal_bg
                ),
                imageUri = null,
                mediaUri = mediaUri,
                apiCallName = "get_image"
            )
        )
    }
}
