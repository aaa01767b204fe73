/*
 * Builds a feed card for a trigger invocation: a header with the trigger's title, description and
 * the card's creation date, and a footer with one or two action buttons. Each button opens a
 * confirmation dialog, and only on continue is the action url opened in the browser, with a
 * redirect_uri query parameter pointing back to the app's dashboard. When the card is built from a
 * config object, its creation date is taken from the config's time, and the header reads that
 * stored date.
 */
package co.galvania.android.extensionframework.cards.triggerinvocation

import android.content.Context
import android.net.Uri
import android.view.View

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.utils.replaceAppName
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.extensionframework.R

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard

import co.galvania.android.core.authentication.utils.SPBrowserUtils

import org.joda.time.DateTime

/**
 * Creates a card:
 * - the header (with title and description)
 * - the footer (with one or two action buttons)
 */
class TriggerInvocationCard : SpencerTemplateCard<TriggerInvocationCardConfig> {

    constructor() : super()

    constructor(config: String) : super(CARD_TYPE, config)

    /**
     * Stores the config time as epoch milliseconds in creationDate, which createHeader later turns
     * back into a DateTime for the header's updated date.
     */
    constructor(config: TriggerInvocationCardConfig) : super(CARD_TYPE, config) {
        config.time?.let { this.creationDate = it.millis }
    }

    companion object {
        const val CARD_TYPE = "TRIGGER_INVOCATION_CARD"
    }

    /**
     * The header comes first and the footer second in the returned list; position is not used.
     */
    override fun createCardComponents(context: Context, model: TriggerInvocationCardConfig, position: Int): List<ComponentModel> {
        return listOfNotNull(createHeader(context, model), createFooter(context, model))
    }

    private fun createHeader(
        context: Context,
        config: TriggerInvocationCardConfig
    ): ComponentModel = CardCellHeaderModelNew.withUpdatedDate(
        getIconTitle(),
        DateTime(creationDate),
        config.model.trigger.title,
        config.model.trigger.description
    )

    private fun getIconTitle() = ImageViewStyle(
        R.drawable.ico_notification,
        R.color.white_ripple_highlight
    )

    /**
     * Shows an external-link dialog whose title and body have the app name substituted. Cancel
     * only dismisses it, while continue dismisses it and then opens the url.
     */
    private fun openBrowserUrl(context: Context, url: String) {

        val title = context.getString(R.string.core_general_alert_external_extension_title)
            .replaceAppName(context)
        val message = context.getString(R.string.core_general_alert_external_extension_body)
            .replaceAppName(context)

        val externalDialogFragment =
            BasicDialogFragment.getInstance(
                title,
                message,
                context.getString(co.selrania.android.spencer.core.R.string.core_general_cancel),
                context.getString(co.selrania.android.spencer.core.R.string.core_general_continue)
            )

        externalDialogFragment.setBtnLeftListener(View.OnClickListener {
            externalDialogFragment.dismiss()
        })

        externalDialogFragment.setBtnRightListener(View.OnClickListener {
            externalDialogFragment.dismiss()

            val scheme: String = SpencerConfig.getRoutingScheme(context)
            val redirectUri: String = "$scheme://dashboard"

            val uri: Uri = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("redirect_uri", redirectUri)
                .build()

            SPBrowserUtils.openInBrowser(context, uri)
        })

        // The dialog is shown only when the context resolves to a core activity; otherwise nothing
        // appears and the url is never opened.
        context.asCoreActivity()?.let { externalDialogFragment.show(it.supportFragmentManager, "external_dialog") }
    }

    /**
     * A non-null secondary button title selects the two-button footer, passing the secondary title
     * and action before the primary ones. A null title falls back to a single button wired to the
     * primary action.
     */
    private fun createFooter(
        context: Context,
        config: TriggerInvocationCardConfig
    ): ComponentModel =
        config.model.trigger.secondaryActionButtonTitle?.let {

            CardCellFooterModel.twoButton(
                it,
                config.model.trigger.primaryActionButtonTitle,
                { openBrowserUrl(context, config.model.secondaryAction) },
                { openBrowserUrl(context, config.model.primaryAction) }
            )
        } ?: CardCellFooterModel.singleButton(
            config.model.trigger.primaryActionButtonTitle,
            { openBrowserUrl(context, config.model.primaryAction) }
        )
}
