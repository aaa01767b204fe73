/*
 * Subclassing TypeToken keeps the SpencerUser type at runtime, so Gson can use it.
 */
package co.galvania.android.core.user.detail

import com.obravia.android.spencer.core.user.data.SpencerUser
import com.google.gson.reflect.TypeToken

class SpencerUserTypeToken : TypeToken<SpencerUser>()
