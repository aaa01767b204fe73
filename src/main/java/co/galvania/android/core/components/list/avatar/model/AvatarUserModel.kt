/*
 * Builds avatar display models from a SpencerUser. The private constructor means instances come
 * only from the two companion factories, which read the same user fields (picture link, initials,
 * UUID) and differ only in the background colour and text style resources they pick.
 */
package co.galvania.android.core.components.list.avatar.model

import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.ImageView.ImageViewSource
import com.obravia.android.spencer.core.user.data.SpencerUser

class AvatarUserModel private constructor(
    val source: ImageViewSource,
    val text: CharSequence,
    @ColorRes val backgroundColorId: Int,
    @StyleRes val textStyle: Int,
    val spencerUUID: String?
) : AvatarBaseModel(){

    companion object {
        fun normal(spencerUser: SpencerUser) =
            AvatarUserModel(
                source = ImageViewSource(spencerUser.profile_picture?.href.orEmpty(), "get_image", null),
                text = spencerUser.getInitials(),
                backgroundColorId = R.color.avatar_normal_bg,
                textStyle = R.style.avatar_normal,
                spencerUUID = spencerUser.spencer_uuid
            )

        fun orgchart(spencerUser: SpencerUser) =
            AvatarUserModel(
                source = ImageViewSource(spencerUser.profile_picture?.href.orEmpty(), "get_image", null),
                text = spencerUser.getInitials(),
                backgroundColorId = R.color.avatar_orgchart_user_bg,
                textStyle = R.style.avatar_orgchart_user,
                spencerUUID = spencerUser.spencer_uuid
            )
    }
}
