/*
 * A plugin contract that decides whether a floating action button appears for the displayed user
 * and handles its clicks.
 */
package co.galvania.android.core.user.detail

import android.content.Context
import com.obravia.android.spencer.core.user.data.SpencerUser

interface UserDetailsFABPlugin {
    fun shouldDisplayFAB(displayedUser: SpencerUser): Boolean
    fun onFABClicked(context: Context, displayedUser: SpencerUser)
}
