/*
 * Shows the signed-in user's profile screen: a collapsing header with picture, name and role, a
 * list of menu rows, and a separate logout footer. onCreate builds the list adapter first, then
 * fills the header and rows from the user provider and config flags, then wires the scroll
 * animation. onResume re-checks a dismissible call-to-action row at the top of that same list. The
 * edit-profile, picture-upload and picture-removal flows each run an Rx stream that shows a
 * loading overlay, saves the returned user through the user provider and rebinds the header. A
 * persisted session flag stops a removed call-to-action from being shown again.
 */
package co.galvania.android.core.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.onClick
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.api.hateoas.HateoasInliner
import co.galvania.android.core.app.ActivityResultCallback
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.button.ActionButtonImage
import co.galvania.android.core.components.calltoaction.CallToActionModel
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.components.icons.ProfileImage
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.components.list.singleline.icons.SingleLineIconsModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.extensions.mediaPicker
import co.galvania.android.core.forms.SpencerForm
import co.galvania.android.core.forms.SpencerFormActivity
import co.galvania.android.core.pickers.mediaPicker.MediaPickerOption
import co.galvania.android.core.pickers.mediaPicker.models.MediaPickerOptionModel
import co.galvania.android.core.pickers.mediaPicker.models.SpencerMediaPickerResult
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import co.galvania.android.core.storage.SessionSettings
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.utils.SnackBarUtil
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.profile_activity.*
import org.koin.android.ext.android.inject

class ProfileActivity : CoreActivity() {

    val userProvider: UserProvider by inject()
    val routeManager: RouteManager by inject()
    val spencerUriBuilder: SpencerUriBuilder by inject()
    val spencerConfig: SpencerConfig by inject()
    private val spencerPicasso: SpencerPicasso by inject()
    val hateosInliner: HateoasInliner by inject()

    private val sessionSettings: SessionSettings by inject()

    /**
     * Each flag is read from config once, on first access, and reused for the rest of the
     * activity's life.
     */
    private val canEditProfile by lazy { spencerConfig.app.profile.canEditProfile }
    private val canEditProfilePicture by lazy { spencerConfig.app.profile.canEditProfilePicture }
    private val canNavigationToUserDetail by lazy { spencerConfig.app.profile.showUserDetailFromProfile }
    /**
     * The environment is parsed from this activity as a context, so this must not be touched
     * before the activity has a context.
     */
    private val useNotifications by lazy {
        spencerConfig.pushNotifications.useNotifications(SpencerConfig.parseEnvironment(this))
    }

    /**
     * Shared backing list for the main list. It is changed in place by loadCoreFunctions,
     * loadCallToAction and removeCallToAction, and each change is followed by a notify call on
     * lst_items' adapter.
     */
    private val adapterCollection = ArrayList<ComponentModel>()

    /**
     * Returns the fixed screen name the base activity asks for.
     */
    override fun getScreenName(): String {
        return "screen_core_menu_profile"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)
        // The adapter must exist before loadData, because loadCoreFunctions ends with a notify on
        // lst_items.adapter. That call is null-safe, so without an adapter it would silently do
        // nothing.
        initRecyclerView()
        loadData()
        loadListeners()
    }

    override fun onStart() {
        super.onStart()
        // Tracked on every start, so returning from settings, FAQ or privacy counts as another
        // profile view.
        coreAnalytics.spencerUserSettingsAnalytics.trackScreenProfile()
    }

    override fun onResume() {
        super.onResume()

        // Runs after onCreate has already filled the list, so the call-to-action lands above the
        // spacer and menu rows. It runs again on every resume so a default site set elsewhere
        // takes effect.
        loadCallToAction()
    }

    private fun initRecyclerView() {
        // The adapter only knows the component library's types plus the call-to-action layout
        // added here. Any other model type placed in adapterCollection would have no layout.
        val components = listOf(
            ComponentLibrary.allTypes,
            listOf(Pair(R.layout.component_call_to_action, CallToActionModel::class.java))
        ).flatten()
        val adapter = MultiTypeBindableRecyclerViewAdapter(this, components, adapterCollection)

        lst_items.adapter = adapter
        lst_items.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun loadCallToAction() {
        val callToAction = CallToActionModel(getString(R.string.core_default_site_card_body),
            getString(R.string.core_default_site_card_button),
            action = { startEditProfileFlow() },
            closeAction = { this.removeCallToAction() })


        // The row is wanted only when the user has no default site, config allows updating it, and
        // it was never removed. In any other case, an existing row is removed.
        if (userProvider.user.defaultsite == null &&
            spencerConfig.app.profile.canUpdateDefaultSite &&
            !sessionSettings.hasDone(KEY_HAS_REMOVED_CTA_DEFAULT_SITE)
        ) {

            // Rows are matched by body text, so repeated resumes do not stack duplicates. A new
            // model is built on each call, so identity could not be compared.
            val containsCallToAction = adapterCollection.any { componentModel ->
                componentModel is CallToActionModel && componentModel.body == callToAction.body
            }

            if (!containsCallToAction) {
                adapterCollection.add(0, callToAction)
                lst_items.adapter?.notifyItemInserted(0)
            }
        } else {
            removeCallToAction()
        }
    }

    /**
     * Only the first call-to-action row is removed. The "done" flag is saved only when such a row
     * actually existed, including when the else branch above removes it because a default site is
     * now set.
     */
    fun removeCallToAction() {
        val index = adapterCollection.indexOfFirst { it is CallToActionModel }
        if (index != -1) {

            sessionSettings.setHasDone(KEY_HAS_REMOVED_CTA_DEFAULT_SITE, true)

            adapterCollection.removeAt(index)
            lst_items.adapter?.notifyItemRemoved(index)
        }
    }


    fun loadListeners() {
        // Measures with UNSPECIFIED specs to get the container's natural height before layout.
        // That height is captured once and reused by every offset callback.
        container_info.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // profileDistance is the 80dp gap between the expanded and collapsed header heights,
        // converted to pixels. The picture shifts up by a share of it as it shrinks.
        val appBarMinHeight = ScreenUtils.dp2px(this, 40f).toFloat()
        val appBarMaxHeight = ScreenUtils.dp2px(this, 120f).toFloat()

        val profileDistance = (appBarMaxHeight - appBarMinHeight)

        val infoContainerOriginalHeight = container_info.measuredHeight

        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, offset ->
            val maxVerticalOffset = app_bar_layout.totalScrollRange.toFloat()
            // The offset is 0 when fully expanded and grows negative while collapsing.
            // pixelsScrolled is therefore 0 when expanded and equals totalScrollRange when
            // collapsed.
            val pixelsScrolled = offset * -1f

            // progress is 1 when expanded and 0 when collapsed. For example, with a range of 200px
            // and 50px scrolled, progress is 0.75.
            val progress = (maxVerticalOffset - pixelsScrolled) / maxVerticalOffset

            animateProfilePic(progress, profileDistance, pixelsScrolled)

            animateInfoContainer(progress, infoContainerOriginalHeight.toFloat())
        })
        user_image.setOnClickListener { view ->
            if (canNavigationToUserDetail) {
                startActivity(UserDetailActivity.createIntent(this, userProvider.uuid))
            }
        }
    }

    private fun animateProfilePic(progress: Float, profileDistance: Float, pixelsScrolled: Float) {
        val minProfileScale = 0.33333334f
        val maxProfileScale = 1f
        // Scale runs linearly from 1 at full expansion to about one third when collapsed. At
        // progress 0.5, scale is 1 − 0.6667 × 0.5 ≈ 0.667.
        val scale = maxProfileScale - ((maxProfileScale - minProfileScale) * (1 - progress))
        container_profile_image.scaleX = scale
        container_profile_image.scaleY = scale
        // Following pixelsScrolled keeps the picture pinned on screen while the bar scrolls. The
        // second term lifts it by the part of profileDistance matching how much it has shrunk; at
        // scale 0.667 that is one third of the distance.
        container_profile_image.translationY = (pixelsScrolled) + (-(profileDistance * (1f - scale)))

        if (canEditProfilePicture) {
            // At progress 1 the alpha is 1, at 0.85 it is 0.5, and at 0.7 it is 0. Below 0.7 the
            // value goes negative.
            val alpha = (progress - 0.7f) / 0.3f //Only visible in the last 30% of the expansion
            btn_edit_profile_picture.alpha = alpha
            btn_edit_profile_picture.scaleY = alpha
            btn_edit_profile_picture.scaleX = alpha
            // The button accepts taps only while progress is above 0.7, so a faded or collapsed
            // button cannot be hit.
            btn_edit_profile_picture.isClickable = alpha > 0
        }
    }

    private fun animateInfoContainer(progress: Float, infoContainerOriginalHeight: Float) {
        container_info.alpha = (progress - 0.7f) / 0.3f //Only visible in the last 30% of the expansion
        // Scales with progress directly, so the info block shrinks to nothing as the bar
        // collapses.
        container_info.scaleX = progress
        container_info.scaleY = progress
        // Pushes the block down by up to 30% of its measured height when collapsed. With a 100px
        // height and progress 0.5, it moves 15px.
        container_info.translationY = (1f - progress) * (infoContainerOriginalHeight - (infoContainerOriginalHeight * 0.7f))
    }

    fun loadData() {
        // Lets touches on the toolbar pass through to the views underneath.
        toolbar.setEatTouches(false)
        loadUser()
        loadCoreFunctions()
        loadLogout()
    }

    private fun loadUser() {
        (user_image as ProfileImage).bind(userProvider.user)
        txt_name.text = userProvider.user.fullName
        txt_role.setText(userProvider.user.functionTitle, NoveTextView.BehaviorOnEmpty.GONE)
    }

    private fun loadCoreFunctions() {
        if (canEditProfile) {
            enableEditProfile()
        }

        if (canEditProfilePicture) {
            enableEditProfilePicture()
        }

        // Spacer that heads the menu rows. A call-to-action added later is inserted above it at
        // index 0.
        adapterCollection.add(SpaceModel.Inline.L(this))

        // The settings row appears only when push notifications are in use for the parsed
        // environment.
        if (useNotifications) {
            adapterCollection.add(
                SingleLineIconsModel(
                    getString(R.string.core_profile_item_settings),
                    SingleLineTextStyle.Normal, ImageViewSource(
                        ImageViewStyle(
                            R.drawable.ico_settings,
                            R.color.icons
                        )
                    ),
                    ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.icons))
                ).also {
                    it.enabled = IsEnabled.ENABLED_WITH_CLICK
                    // Each row's click tracks analytics, then navigates by path. clear() runs
                    // first because the same injected builder is reused for every route on this
                    // screen.
                    it.onClick = { view, position ->
                        coreAnalytics.spencerUserSettingsAnalytics.trackScreenSettings()
                        routeManager.navigate(
                            this,
                            spencerUriBuilder.clear().setPath("core/settings").build()
                        )
                    }
                }
            )
        }

        adapterCollection.add(
            SingleLineIconsModel(
                getString(R.string.core_profile_item_faq),
                SingleLineTextStyle.Normal, ImageViewSource(
                    ImageViewStyle(
                        R.drawable.ico_faq,
                        R.color.icons
                    )
                ),
                ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.icons))
            ).also {
                it.enabled = IsEnabled.ENABLED_WITH_CLICK
                it.onClick = { view, position ->
                    coreAnalytics.spencerUserSettingsAnalytics.trackScreenFaq()
                    routeManager.navigate(
                        this,
                        spencerUriBuilder.clear().setPath("core/profile/faq").build()
                    )
                }
            }
        )
        adapterCollection.add(
            SingleLineIconsModel(
                getString(R.string.core_profile_item_privacy),
                SingleLineTextStyle.Normal, ImageViewSource(
                    ImageViewStyle(
                        R.drawable.ico_privacy,
                        R.color.icons
                    )
                ),
                ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.icons))
            ).also {
                it.enabled = IsEnabled.ENABLED_WITH_CLICK
                it.onClick = { view, position ->
                    coreAnalytics.spencerUserSettingsAnalytics.trackScreenPrivacyPolicy()
                    routeManager.navigate(
                        this,
                        spencerUriBuilder.clear().setPath("core/profile/privacy").build()
                    )
                }
            }
        )
        // A single full refresh after all rows are added, instead of one insert notification per
        // row.
        lst_items.adapter?.notifyDataSetChanged()
    }

    fun startEditProfileFlow() {
        // The overlay appears on subscribe and is dismissed on completion. On error, the overlay
        // is reused to show the error with a retry that restarts this whole flow, and the error is
        // logged.
        userProvider.profileForm
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showLoadingOverlay(getString(R.string.core_profile_edit_form_loading))
            }
            .doOnComplete {
                // Gets the current overlay snackbar by passing no text, only to dismiss it.
                val snackbar = showLoadingOverlay(null)
                snackbar.dismiss()
            }
            .subscribe(
                { form -> openProfileForm(form) },
                { error ->
                    val snackbar = showLoadingOverlay(getString(R.string.core_profile_edit_form_loading))
                    snackbar.showError(this, error) { startEditProfileFlow() }
                    ServiceProvider.get(LoggingService::class.java).log(this, error)
                },
                {
                    // on complete
                }
            )
    }

    private fun openProfileForm(editProfileForm: SpencerForm) {
        // Starts the form screen with request code 3 and a result callback. Only RESULT_OK with a
        // JSON body under KEY_RESPONSE_BODY updates the user.
        startActivityForResult(SpencerFormActivity.createIntent(this@ProfileActivity, editProfileForm, true),
            REQUEST_CODE_EDIT_PROFILE, object : ActivityResultCallback {
                override fun result(requestCode: Int, resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK) {
                        val gsonParser = GsonParser.singleton
                        val json = data?.getStringExtra(KEY_RESPONSE_BODY)
                        var respondedUser: SpencerUser? = null
                        if (json != null) {
                            // A body that fails to parse is logged and otherwise ignored: the
                            // header stays unchanged and no message is shown.
                            try {
                                respondedUser = gsonParser.gson.fromJson<SpencerUser>(
                                    json,
                                    object : TypeToken<SpencerUser>() {}.type
                                )
                            } catch (e: Exception) {
                                ServiceProvider.get(LoggingService::class.java).log(gsonParser, e)
                            }
                        }
                        respondedUser?.let {
                            // The parsed user goes through the HATEOAS transformer for "get_user"
                            // before it is saved. Results are delivered on the main thread and
                            // bound to this activity's lifecycle.
                            Observable.just(it)
                                .compose(hateosInliner.createHateoasTransformer("get_user"))
                                .observeOn(AndroidSchedulers.mainThread())
                                .bindOnLifecycle(this@ProfileActivity)
                                .subscribe({
                                    userProvider.saveUser(it)
                                    loadUser()

                                    // Once the edited user has a default site, the call-to-action
                                    // row is removed, which also stores the "done" flag.
                                    if (it.defaultsite != null) {
                                        removeCallToAction()
                                    }

                                    SnackBarUtil.showSnackBar(
                                        this@ProfileActivity,
                                        getString(R.string.core_profile_edit_success_message),
                                        SnackBarUtil.Style.NORMAL,
                                        Snackbar.LENGTH_SHORT
                                    )
                                }, { error ->
                                    ServiceProvider.get(LoggingService::class.java).log(this, error)
                                }, {})
                        }
                    }
                }
            })
    }

    private fun enableEditProfile() {
        btn_edit_profile.visibility = View.VISIBLE
        // Only reachable when canEditProfile is set, since the button is otherwise never made
        // visible.
        btn_edit_profile.onClick { startEditProfileFlow() }
    }

    private fun enableEditProfilePicture() {
        btn_edit_profile_picture.visibility = View.VISIBLE
        (btn_edit_profile_picture as ActionButtonImage).setImageResource(R.drawable.ico_camera)
        (btn_edit_profile_picture as ActionButtonImage).onClick {
            // Analytics is tracked before the picker opens, so it counts taps even if the picker
            // is cancelled.
            coreAnalytics.spencerUserSettingsAnalytics.trackEditProfilePicture()
            updateImageFlow()
        }
    }

    private fun updateImageFlow() {
        // Offers camera and library, plus the appended custom "remove" entry.
        mediaPicker()
            .bind(
                optionsConfig = listOf(
                    MediaPickerOption.CAMERA,
                    MediaPickerOption.LIBRARY
                )
            )
            .onMediaResultReceived {
                handleMediaUpdate(it)
            }
            .append(
                MediaPickerOptionModel(
                    textResource = R.string.core_profile_picture_source_delete,
                    mediaPickerOption = MediaPickerOption.CUSTOM,
                    optionId = MEDIA_PICKER_CUSTOM_OPTION_REMOVE
                )
            )
            .show()
    }

    private fun handleMediaUpdate(data: SpencerMediaPickerResult) {
        // The picture is previewed in the header before the upload starts. A library result
        // without a bitmap is skipped entirely, and a custom result only acts on the remove id.
        if (data is SpencerMediaPickerResult.Camera) {
            val bitmap = data.bitmap
            updateProfilePictureBitmap(bitmap)
            uploadBitmap(bitmap)
        } else if (data is SpencerMediaPickerResult.Library) {
            data.bitmap?.let { bitmap ->
                updateProfilePictureBitmap(bitmap)
                uploadBitmap(bitmap)
            }
        } else if (data is SpencerMediaPickerResult.Custom) {
            if (data.optionId == MEDIA_PICKER_CUSTOM_OPTION_REMOVE) {
                removeProfilePic()
            }
        }
    }

    private fun loadLogout() {
        // The footer gets its own adapter and fixed one-row list, so call-to-action inserts and
        // removals in adapterCollection never touch it.
        val adapter = MultiTypeBindableRecyclerViewAdapter(
            this,
            ComponentLibrary.allTypes, listOf(
                SingleLineIconsModel(
                    getString(R.string.core_profile_item_logout),
                    SingleLineTextStyle.Normal, ImageViewSource(
                        ImageViewStyle(
                            R.drawable.ico_logout,
                            R.color.icons
                        )
                    ),
                    ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.icons))
                ).also {
                    it.enabled = IsEnabled.ENABLED_WITH_CLICK
                    it.onClick = { view, position ->
                        askLogoutConfirmation()
                    }
                }
            )
        )
        lst_footer.adapter = adapter
        lst_footer.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun askLogoutConfirmation() {
        val basicDialogFragment = BasicDialogFragment.getInstance(
            this,
            R.string.core_profile_alert_logout_title,
            R.string.core_profile_alert_logout_body,
            R.string.core_general_no,
            R.string.core_general_yes
        )

        // The right button logs the user out through the logout route, and the left button only
        // closes the dialog.
        basicDialogFragment.setBtnRightListener(View.OnClickListener {
            coreAnalytics.spencerAuthenticationAnalytics.trackExplicitLogout()
            routeManager.navigate(
                this,
                spencerUriBuilder.clear().setPath("core/onboarding/logout").build()
            )
        })
        basicDialogFragment.setBtnLeftListener(View.OnClickListener { basicDialogFragment.dismiss() })

        // The dialog is shown with an empty tag.
        basicDialogFragment.show(supportFragmentManager, "")
    }

    fun uploadBitmap(profilePicture: Bitmap) {
        // The upload runs on the io scheduler and results arrive on the main thread. The
        // "{{percentage}}" placeholder in the loading text is replaced with nothing, so no
        // progress number is shown.
        userProvider.postProfilePicForUser(userProvider.uuid, profilePicture)
            .bindOnLifecycle(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showLoadingOverlay(
                    getString(
                        R.string.core_profile_picture_uploading
                    ).replace("{{percentage}}", "")
                )
            }
            .doOnComplete {
                val snackbar = showLoadingOverlay(
                    getString(
                        R.string.core_profile_picture_uploading
                    ).replace("{{percentage}}", "")
                )
                snackbar.dismiss()
            }
            .subscribe(
                { answeredUser ->
                    // The answer is the user linking to the new picture: kept, so the header
                    // (bound below) and later screens show it.
                    answeredUser?.let { userProvider.saveUser(it) }
                    // The picture's cache entry is invalidated by its href, so the rebinding below
                    // fetches the new image instead of a cached copy at the same address.
                    userProvider.user.profile_picture?.let { image ->
                        spencerPicasso.invalidate(image.href)
                    }
                    (user_image as ProfileImage).bind(userProvider.user)

                    SnackBarUtil.showSnackBar(
                        this,
                        getString(R.string.core_profile_picture_success_message),
                        SnackBarUtil.Style.NORMAL,
                        Snackbar.LENGTH_SHORT
                    )

                    // The bitmap is recycled only after a successful upload. The error path keeps
                    // it, because its retry uploads the same bitmap again.
                    profilePicture.recycle()
                },
                { error ->
                    ServiceProvider.get(LoggingService::class.java).log(this, error)
                    val snackbar = showLoadingOverlay(
                        getString(
                            R.string.core_profile_picture_uploading
                        ).replace("{{percentage}}", "")
                    )
                    // The retry calls uploadBitmap with the same bitmap, which is still usable
                    // since it was not recycled.
                    snackbar.showError(this, error) { uploadBitmap(profilePicture) }
                },
                { ServiceProvider.get(LoggingService::class.java).log(this, "Upload finished") }
            )
    }

    fun removeProfilePic() {
        // After the server confirms removal, the picture link is cleared on the stored user, the
        // user is saved again and the header is rebound. Errors are logged and shown with a retry
        // that repeats the removal.
        userProvider.removeProfilePic()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showLoadingOverlay(getString(R.string.core_profile_picture_deleting))
            }
            .doOnComplete {
                showLoadingOverlay(getString(R.string.core_profile_picture_deleting)).dismiss()
            }
            .subscribe(
                {
                    val user = userProvider.user
                    user.profile_picture = null
                    userProvider.saveUser(user)

                    (user_image as ProfileImage).bind(user)

                    SnackBarUtil.showSnackBar(
                        this,
                        getString(R.string.core_profile_picture_delete_success_message),
                        SnackBarUtil.Style.NORMAL,
                        Snackbar.LENGTH_SHORT
                    )
                },
                { error ->
                    ServiceProvider.get(LoggingService::class.java).log(this, error)
                    val snackbar = showLoadingOverlay(getString(R.string.core_profile_picture_deleting))
                    snackbar.showError(this, error) { removeProfilePic() }
                },
                { })
    }

    private fun updateProfilePictureBitmap(bitmap: Bitmap) {
        (user_image as? ProfileImage)?.applyBitmap(bitmap)
    }

    companion object IntentFactory {

        /**
         * Extra key read from the edit form's result intent to get the updated user JSON.
         */
        const val KEY_RESPONSE_BODY = "RESPONSE_BODY"
        private const val MEDIA_PICKER_CUSTOM_OPTION_REMOVE = "remove_avatar"

        /**
         * Key saved in session settings once the call-to-action is removed. loadCallToAction
         * checks it so the row stays gone on later resumes.
         */
        private const val KEY_HAS_REMOVED_CTA_DEFAULT_SITE =
            "HAS_REMOVED_CTA_DEFAULT_SITE"

        /**
         * Request code passed to startActivityForResult together with the edit-profile result
         * callback.
         */
        private const val REQUEST_CODE_EDIT_PROFILE = 3

        /**
         * Builds an explicit intent for this screen with no extras, since all data comes from
         * injected providers.
         */
        fun create(context: Context) = Intent(context, ProfileActivity::class.java)
    }


}
