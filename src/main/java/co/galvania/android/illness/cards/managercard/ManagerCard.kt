/*
 * Builds the component list for a card that tells a manager about a user's illness, from a
 * ManagerCardModel. createCardComponents stacks four parts in order: a header with the user's
 * first name and the card's creation date, a clickable avatar row with the full name and the
 * formatted illness period, an optional alert holding the message, and a footer. The footer has
 * SMS and call buttons when the user has a primary phone, and a spacer otherwise. Tapping the
 * avatar row opens the user detail screen, but only from an Activity context and only when the
 * user has a uuid.
 */
package co.galvania.android.illness.cards.managercard

import android.app.Activity
import android.content.Context
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.componentsv2.alert.AlertModel
import co.galvania.android.core.componentsv2.listcell.alert.ListCellAlertModel
import co.galvania.android.core.componentsv2.listcell.extended.avatar.ListCellExtendedAvatarModel
import co.galvania.android.core.external.actions.UserCommunication
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.illness.R
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.user.data.SpencerUser
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatterBuilder
import org.koin.core.inject

class ManagerCard : SpencerTemplateCard<ManagerCardModel> {

    constructor() : super()

    constructor(config: String) : super(CARD_TYPE, config)

    /**
     * When the model carries a time, its millisecond value becomes creationDate, which
     * createHeader later shows as the updated date.
     */
    constructor(config: ManagerCardModel) : super(CARD_TYPE, config) {
        config.time?.let {
            creationDate = it.time
        }
    }

    /**
     * Injected lazily through Koin and read only in createBody, to format the date range in the
     * current locale.
     */
    private val localeManager: LocaleManager by inject()

    override fun createCardComponents(
        context: Context,
        model: ManagerCardModel,
        position: Int
    ): List<ComponentModel> {
        // listOfNotNull drops the alert when message is null; the header and body are always
        // present, and the footer slot never comes out null because of the spacer fallback.
        return listOfNotNull(
            createHeader(context, model.user?.firstname),
            createBody(context, model.startDate, model.endDate, model.user),
            model.message?.let {
                ListCellAlertModel(AlertModel.Factory.focus(it)).also { alert ->
                    alert.paddingModel = PaddingModel(16f, 0f, 16f, 8f)
                }
            },
            createFooter(context, model.user) ?: SpaceModel.Inline.L(context)
        )
    }

    /**
     * The title string's {{firstname}} token is replaced with the user's first name, or with an
     * empty string when there is none. For example, with firstname "Ana" the token becomes "Ana".
     */
    private fun createHeader(
        context: Context,
        userName: String?
    ) = CardCellHeaderModelNew.withUpdatedDate(
        moduleIcon = getIconTitle(),
        updatedDate = DateTime(creationDate),
        title = context.getString(R.string.module_illness_card_manager_notification_title)
            .replace(
                "{{firstname}}",
                userName ?: ""
            )
    )

    /**
     * Pairs the illness drawable with a color resource to give the header its module icon.
     */
    private fun getIconTitle() = ImageViewStyle(
        R.drawable.ico_illness,
        R.color.white_ripple_highlight
    )

    private fun createBody(
        context: Context,
        dateFrom: DateTime?,
        dateTo: DateTime?,
        user: SpencerUser?
    ): ComponentModel {
        val name = user?.fullName ?: ""
        // A missing start date falls back to the current moment, so the period text always has a
        // start even when the model has none.
        val from = dateFrom ?: DateTime.now()
        // SpencerDateTimeFormat builds the period from start, optional end and locale, and
        // capitalize() upper-cases only its first character.
        val illness =
            SpencerDateTimeFormat.print(
                from,
                dateTo,
                localeManager.currentLocale(context)
            ).capitalize()
        return ListCellExtendedAvatarModel(
            title = name,
            description = illness,
            avatar = user?.let { AvatarUserModel.normal(user) },
            iconRight = ImageViewSource.icon(R.drawable.ico_chevron)
        ).also {
            // The click does nothing unless both the user and its spencer_uuid are non-null.
            it.onClick = { _, _ ->
                user?.spencer_uuid?.let { uuid -> openUserDetail(context, uuid) }
            }
            // The row is marked enabled with click so that the onClick handler set above takes
            // effect.
            it.enabled = IsEnabled.ENABLED_WITH_CLICK
        }
    }

    /**
     * The SMS and call handlers both capture the same primary phone number, so the two buttons
     * always act on one number.
     */
    private fun createFooter(context: Context, user: SpencerUser?): ComponentModel? {
        return user?.primaryPhone?.let {
            val sms = context.getString(R.string.module_illness_card_manager_notification_action_sms)
            val call = context.getString(R.string.module_illness_card_manager_notification_action_call)
            CardCellFooterModel.twoButton(
                sms,
                call,
                {
                    UserCommunication.sendSms(context, it)
                },
                {
                    UserCommunication.makeCall(context, it)
                }
            )
        }
    }

    /**
     * The safe cast means that a non-Activity context, such as an application context, opens no
     * screen. The CARD entry point is passed along for the detail screen's analytics.
     */
    private fun openUserDetail(context: Context, userId: String) {
        (context as? Activity)?.let { activity ->
            activity.startActivity(
                UserDetailActivity.createIntent(
                    activity,
                    userId,
                    SpencerUserDetailAnalytics
                        .ScreenUserDetailEntryPoint.CARD
                )
            )
        }
    }

    companion object {
        /**
         * Passed to the superclass by the two config constructors to identify this card type.
         */
        const val CARD_TYPE = "ILLNESS_MANAGER_CARD"

        private val formatterTime = DateTimeFormatterBuilder()
            .appendDayOfWeekShortText()
            .appendPattern(" ")
            .appendDayOfMonth(1)
            .toFormatter()

        private val formatterTimeFull = DateTimeFormatterBuilder()
            .appendDayOfWeekShortText()
            .appendPattern(" ")
            .appendDayOfMonth(1)
            .appendPattern(" ")
            .appendMonthOfYearText()
            .appendPattern(" ")
            .appendYear(2, 4)
            .toFormatter()

        private fun formatIllnessPeriod(dateFrom: Date, dateTo: Date?) = dateTo?.let {
            "${formatterTime.print(dateFrom.time)} - ${formatterTimeFull.print(dateTo.time)}"
        } ?: formatterTimeFull.print(dateFrom.time)
    }
}
