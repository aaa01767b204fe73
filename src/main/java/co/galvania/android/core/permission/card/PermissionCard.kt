/*
 * Builds a feed card with a header, body text and a one-button footer, all taken from a
 * PermissionCardConfig. Tapping the button asks the permission manager for the permission named in
 * the config, then acts on the result: on a grant it removes that permission's cards from the feed
 * service, and on a denial or an error it only logs. The three services are Koin-injected lazily,
 * so they are resolved on first access.
 */
package co.galvania.android.core.permission.card

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.card.cell.CardCellTextModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.permission.PermissionManager

import com.obravia.android.spencer.core.data.card.SpencerTemplateCard

import org.koin.core.KoinComponent
import org.koin.core.inject

class PermissionCard : SpencerTemplateCard<PermissionCardConfig>, KoinComponent {

    companion object {
        /**
         * Type id handed to the superclass by both config-taking constructors.
         */
        const val CARD_TYPE = "card_permission"
    }

    val permissionManager: PermissionManager by inject()
    val feedService: FeedService by inject()
    val spencerCoreAnalytics: SpencerCoreAnalytics by inject()

    constructor(config: PermissionCardConfig) : super(CARD_TYPE, config)
    constructor(config: String?) : super(CARD_TYPE, config)
    constructor() : super()

    override fun createCardComponents(context: Context, model: PermissionCardConfig, position: Int): List<ComponentModel> {
        return listOf(
            CardCellHeaderModelNew.withoutUpdateDate(
                model.title
            ),
            CardCellTextModel(model.description),
            CardCellFooterModel.singleButton(
                model.btn_text
            ) {
                // The click lambda captures the context that built the card, so the request runs
                // against that screen.
                openPermission(context, model.permissionType, position)
            }
        )
    }

    private fun openPermission(context: Context, permissionType: String, position: Int) {
        // If the context does not resolve to a core activity, the tap does nothing and logs
        // nothing.
        context.asCoreActivity()?.let { coreActivity ->
            permissionManager.requestPermissionById(permissionType, coreActivity).subscribe({ granted ->
                if (granted) {
                    // A grant removes the cards tied to this permission id, so the request is not
                    // shown again.
                    permissionManager.removePermissionCardsForPermissionId(feedService, permissionType)
                } else {
                    // A denial leaves the card in the feed, so the user can tap again.
                    ServiceProvider.get(LoggingService::class.java).log(this, "$permissionType is denied.")
                }
            }, { error ->
                ServiceProvider.get(LoggingService::class.java).log(this, error)
            }, {})
        }
    }
}
