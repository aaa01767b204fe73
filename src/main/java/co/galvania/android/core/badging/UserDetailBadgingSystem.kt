/*
 * Fixes the badging system to a collapsing toolbar as the view and a user as the data.
 */
package co.galvania.android.core.badging

import com.obravia.android.spencer.core.user.data.SpencerUser
import com.google.android.material.appbar.CollapsingToolbarLayout

class UserDetailBadgingSystem : BadgingSystem<CollapsingToolbarLayout, SpencerUser>()
