/*
 * Holds the data for the illness manager card: the linked user's href, the start and end of the
 * illness, an optional message and the resolved user. addFromExtras fills the first four from a
 * stream activity's extras map. user is never set there, so it stays null until something else
 * assigns it, and ManagerCard then shows an empty name and no footer.
 */
package co.galvania.android.illness.cards.managercard

import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.core.getstream.models.CoreStreamActivityModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import org.joda.time.DateTime

data class ManagerCardModel @JvmOverloads constructor(
    var userHref: HrefLink? = null,
    var startDate: DateTime? = null,
    var endDate: DateTime? = null,
    var message: String? = null,
    var user: SpencerUser? = null
) : CoreStreamActivityModel() {

    override val internalCardType = "illness_notify"

    /**
     * A missing or null extra leaves its field null. Date values are turned into strings and
     * passed to Joda's DateTime.parse, which throws on text that is not ISO-8601.
     */
    override fun <ModelInstance : CoreStreamActivityModel> addFromExtras(
        extrasData: Map<String, Any?>,
        model: ModelInstance
    ): ModelInstance = model.also {
        userHref = extrasData[KEY_USER_HREF]?.let { HrefLink(it.toString()) }
        startDate = extrasData[KEY_START_DATE]?.toString()?.let { DateTime.parse(it) }
        endDate = extrasData[KEY_END_DATE]?.toString()?.let { DateTime.parse(it) }
        message = extrasData[KEY_MESSAGE]?.toString()
    }

    companion object {
        private const val KEY_START_DATE = "start_date"
        private const val KEY_END_DATE = "end_date"
        private const val KEY_USER_HREF = "user_href"
        private const val KEY_MESSAGE = "message"
    }
}
