/*
 * Builds the illness take-care card as three components: a dated header with an icon and a title
 * greeting the user, a body text cell and inline spacing. Creating the card from a model copies
 * the model's time into creationDate, and createHeader later shows that same value as the header
 * date. The user's first name is looked up only when the components are built.
 */
package co.galvania.android.illness.cards.takecare

import android.content.Context
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.card.cell.CardCellTextModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.illness.R
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.user.UserProvider
import java.util.Date
import org.joda.time.DateTime

class TakeCareCard : SpencerTemplateCard<TakeCareCardModel> {

    /**
     * Resolved from the Koin root scope on first access only; because it is nullable, a missing
     * provider or user leaves the name null.
     */
    private val userProvider: UserProvider? by lazy {
        getKoin().rootScope.get<UserProvider>()
    }

    constructor() {}

    constructor(config: String): super(CARD_TYPE, config) {

    }

    /**
     * If the model has no time, creationDate keeps whatever the base class set.
     */
    constructor(model: TakeCareCardModel) : super(CARD_TYPE, model) {
        val date: Date? = model.time
        if (date != null) {
            // Date.time is epoch milliseconds, which is the same unit the DateTime constructor in
            // createHeader reads back.
            creationDate = date.time
        }
    }

    override fun createCardComponents(context: Context, model: TakeCareCardModel, position: Int): List<ComponentModel> {
        val user = userProvider?.user
        val name = user?.firstname
        val header = createHeader(context, name)
        val text = context.getString(R.string.module_illness_card_take_care_body)
        val textModel = CardCellTextModel(text)
        val space = SpaceModel.Inline.M(context)
        return listOf(header, textModel, space)
    }

    private fun createHeader(context: Context, userName: String?): ComponentModel {
        val iconModel = iconTitle
        val dateTime = DateTime(creationDate)
        var title = context.getString(R.string.module_illness_card_take_care_title)

        // A null name becomes an empty string, so a title such as "Hi {{firstname}}" becomes "Hi
        // ".
        title = title.replace("{{firstname}}", userName.orEmpty())

        return CardCellHeaderModelNew.withUpdatedDate(
            iconModel,
            dateTime,
            title)
    }

    /**
     * This is a getter, so each call builds a new style object.
     */
    private val iconTitle get() = ImageViewStyle(R.drawable.ico_illness, R.color.white_ripple_highlight)

    companion object {
        const val CARD_TYPE = "ILLNESS_TAKE_CARE_CARD"
    }
}
