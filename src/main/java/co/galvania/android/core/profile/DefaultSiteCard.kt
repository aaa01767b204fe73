/*
 * Builds a content card whose button lets the user edit their profile and saves the result.
 * createCardComponents produces a header, a text cell and a single-button footer from the config.
 * Pressing the button loads the profile form from userProvider and hands it to openProfileForm,
 * which starts the form activity for a result. When that activity returns successfully, its JSON
 * response body is parsed into a SpencerUser. saveUser then passes the user through the HATEOAS
 * transformer, stores it and shows a success snackbar. Both reactive chains are bound to the
 * activity's lifecycle, and any errors are logged.
 */
package co.galvania.android.core.profile

import android.app.Activity
import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.api.hateoas.HateoasInliner
import co.galvania.android.core.app.ActivityResultCallback
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModel
import co.galvania.android.core.components.card.cell.CardCellTextModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.forms.SpencerForm
import co.galvania.android.core.forms.SpencerFormActivity
import co.galvania.android.core.rx.bindOnLifecycle

import com.obravia.android.spencer.core.data.card.ContentCard
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.utils.SnackBarUtil
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Content Card for the default site
 */
class DefaultSiteCard : ContentCard<DefaultSiteCardConfig>, KoinComponent {

    companion object {
        /**
         * Card type passed to the base class by the config-taking constructors.
         */
        internal const val CARD_TYPE = "card_default_site"

        /**
         * Request code paired with the ActivityResultCallback when the form activity is started.
         */
        const val REQUEST_CODE_EDIT_PROFILE = 1
    }

    /**
     * Resolved lazily through Koin when first accessed.
     */
    val userProvider: UserProvider by inject()

    private val hateosInliner: HateoasInliner by inject()

    constructor(config: DefaultSiteCardConfig) : super(CARD_TYPE, config)

    constructor(config: String) : super(CARD_TYPE, config)

    constructor() : super()

    override fun createCardComponents(context: Context, model: DefaultSiteCardConfig, position: Int): List<ComponentModel> {
        // All three models are non-null here, so the card always has exactly header, text and
        // footer, in that order.
        return listOfNotNull(
                CardCellHeaderModel(
                        model.title
                ),
                CardCellTextModel(
                        model.body
                ),
                CardCellFooterModel.singleButton(
                        model.buttonText,
                        btnRightListener = {
                            context.asCoreActivity()?.let { coreActivity ->
                                userProvider.getProfileForm().bindOnLifecycle(coreActivity).subscribe({
                                    // Each emitted form opens its own form activity.
                                    openProfileForm(context, it)
                                }, {
                                    // A failure to load the form is only logged, and the user gets
                                    // no message.
                                    ServiceProvider.get(LoggingService::class.java).log(this@DefaultSiteCard, it)
                                }, {})
                            }
                        }
                ))
    }

    private fun openProfileForm(context: Context, editProfileForm: SpencerForm) {
        context.asCoreActivity()?.let { coreActivity ->
            coreActivity.startActivityForResult(SpencerFormActivity.createIntent(context, editProfileForm, true), REQUEST_CODE_EDIT_PROFILE, ActivityResultCallback { _, resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    // A missing intent or extra leaves jsonString null, so nothing is saved.
                    val jsonString = data?.getStringExtra("RESPONSE_BODY")
                    val spencerUser = jsonString?.let {
                        try {
                            // A parse failure is logged and turned into null, so bad JSON ends the
                            // flow quietly instead of crashing the callback.
                            GsonParser.singleton.gson.fromJson<SpencerUser>(it, object : TypeToken<SpencerUser>() {}.type)
                        } catch (e: Exception) {
                            ServiceProvider.get(LoggingService::class.java).log(GsonParser.singleton, e)
                            null
                        }
                    }
                    spencerUser?.let {
                        saveUser(coreActivity, it)
                    }
                }
            })
        }
    }

    private fun saveUser(coreActivity: CoreActivity, it: SpencerUser) {
        // Wrapping the user in an Observable lets the "get_user" HATEOAS transformer be applied
        // before saving.
        Observable.just(it)
                .compose<SpencerUser>(hateosInliner.createHateoasTransformer("get_user"))
                .bindOnLifecycle(coreActivity)
                .subscribe({
                    // Runs only after the transformer emits, so the success snackbar never appears
                    // when that step fails.
                    userProvider.saveUser(it)
                    SnackBarUtil.showSnackBar(coreActivity, coreActivity.getString(R.string.core_profile_edit_success_message), SnackBarUtil.Style.NORMAL, -1)
                }, {
                    ServiceProvider.get(LoggingService::class.java).log(this@DefaultSiteCard, it)
                }, {})
    }

    /**
     * Tapping the card itself does nothing, and only the footer button acts.
     */
    override fun contentCardClick(context: Context, model: DefaultSiteCardConfig, position: Int) {
        // no op
    }
}
