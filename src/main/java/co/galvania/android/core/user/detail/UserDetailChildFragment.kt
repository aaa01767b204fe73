package co.galvania.android.core.user.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.kotlin.getDrawableResourceId
import co.selrania.android.kotlin.join
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics.ColleagueContext
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics.InteractionContext
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics.InteractionType
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.animation.SpencerLoaderView
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.availability.IUserAvailabilityProvider
import co.galvania.android.core.availability.UserAvailabilityEnum
import co.galvania.android.core.badging.UserDetailBadgingSystem
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.collapsable.CollapsableItemView
import co.galvania.android.core.components.collapsable.CollapsableModel
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineModel
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.components.list.multiline.MultiLineItemModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.components.list.singleline.icons.SingleLineIconsModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineListitemModel
import co.galvania.android.core.components.loading.LoadingListCell
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.componentsv2.alert.AlertModel
import co.galvania.android.core.componentsv2.listcell.alert.ListCellAlertModel
import co.galvania.android.core.data.collection.LazyCollectionAdapter
import co.galvania.android.core.detail.DetailFragment
import co.galvania.android.core.external.actions.UserCommunication
import co.galvania.android.core.image.ImageDetailActivity
import co.galvania.android.core.image.Images
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.sites.detail.SiteDetailChildFragment
import co.galvania.android.core.sites.model.Site
import co.galvania.android.core.user.detail.template.UserInfoTemplateEngine
import co.galvania.android.core.user.detail.template.UserInfoTemplateEngine.UserInfoEntry
import co.galvania.android.core.user.detail.template.UserInfoTemplateResult
import co.galvania.android.core.user.detail.template.UserTemplate
import co.galvania.android.core.user.detail.template.models.ActionType
import co.galvania.android.core.user.relation.IUserRelationsProvider
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.ExtraInfo
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.view.MediaImageView
import com.obravia.android.spencer.core.view.SpencerToolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Callback
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class UserDetailChildFragment : CoreFragment() {
    val badgingSystem: UserDetailBadgingSystem by inject()
    val userAvailabilityProvider: IUserAvailabilityProvider by inject()
    val spencerUriBuilder: SpencerUriBuilder by inject()
    val routeManager: RouteManager by inject()
    val spencerconfig: SpencerConfig by inject()
    val userProvider: UserProvider by inject()
    val userRelationsProvider: IUserRelationsProvider by inject()
    val spencerCoreAnalytics: SpencerCoreAnalytics by inject()
    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> by inject()
    val timeKeeper: TimeKeeper by inject()
    val localeManager: LocaleManager by inject()

    var localSpencerUser: SpencerUser? = null

    var localSpencerManager: SpencerUser? = null
    var localSpencerTeam: List<SpencerUser>? = null

    private val availabilityDisposables = CompositeDisposable()

    private val lazyCollectionAdapter: LazyCollectionAdapter<ComponentModel> by lazy {
        // context!! holds because the adapter is first touched in initRecyclerView, after the view
        // exists. The adapter shares userDetailItems, so every mutation of that list must be
        // followed by a notify call.
        LazyCollectionAdapter(
                context!!,
                ComponentLibrary.listComponents,
                batchFunction,
                LoadingListCell().apply {
                    paddingModel = PaddingModel(0f, 16f, 0f, 8f)
                },
                null,
                userDetailItems,
                10,
                emptyList()
        )
    }

    private val userDetailEntryPoint by lazy {
        // The stored value is upper-cased and must then equal an enum constant name. Any other
        // string makes valueOf throw. A missing argument falls back to OVERVIEW.
        arguments?.getString("details")?.toUpperCase()?.let { ScreenUserDetailEntryPoint.valueOf(it) }
                ?: ScreenUserDetailEntryPoint.OVERVIEW
    }

    private val KEY_USER_INFO_LOADING = "user_info_loading"

    val userDetailItems: ArrayList<ComponentModel> = ArrayList()

    private val argumentSpencerUser: SpencerUser? by lazy {
        val parser = GsonParser.singleton
        var obj: SpencerUser? = null
        val typeToken = object : TypeToken<SpencerUser>() {}
        // arguments!! throws when the fragment was built without one of the factory methods. A
        // JSON parse failure is only logged and yields null, so the url and uuid arguments are
        // tried next.
        val jsonString = arguments!!.getString(KEY_USER_INFO)
        if (jsonString != null) {
            try {
                obj = parser.gson.fromJson(jsonString, typeToken.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(parser, e)
            }
        }
        obj
    }

    private val argumentSpencerUserUrl: String? by lazy {
        arguments!!.getString(KEY_USER_INFO_URL)
    }

    private val argumentSpencerUserUUID: String? by lazy {
        arguments!!.getString(KEY_USER_UUID)
    }

    private val showFAQ: Boolean by lazy {
        spencerconfig.app.profile.showUserDetailFaq
    }

    private val showUp: Boolean by lazy {
        arguments!!.getBoolean(KEY_SHOW_UP)
    }

    private val spencerUserObservable: Observable<SpencerUser> by lazy {
        when {
            // Source priority is embedded user JSON, then absolute url, then uuid. With none of
            // them the observable completes empty: nothing is rendered, but doFinally still hides
            // the skeleton.
            argumentSpencerUser != null -> Observable.just(argumentSpencerUser)
            argumentSpencerUserUrl != null -> userProvider.getUserInfoForAbsoluteUrl(argumentSpencerUserUrl!!)
            argumentSpencerUserUUID != null -> userProvider.getUserInfoForUuid(argumentSpencerUserUUID!!)
            else -> Observable.empty()
        }
    }

    // Loads a batch of team members by their urls and turns them into list items
    private val batchFunction: (List<String>, Boolean) -> Single<List<ComponentModel>> = { urls, _ ->
        Observable.fromIterable(urls)
                .concatMap { url -> userProvider.getUserInfoForAbsoluteUrl(url) }
                .toList()
                .map { users ->
                    localSpencerTeam = localSpencerTeam.orEmpty() + users
                    // Team members accumulate across batches because openUser checks this list to
                    // decide whether to track a tap as a colleague.
                    users.map { generateUserListitem(it) }
                }
    }

    override fun getScreenName(): String {
        return "module_core_user_detail"
    }

    override val useDefaultTracker: Boolean get() {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_detail_child_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The up icon is removed unless the SHOW_UP argument is true.
        if (!showUp) {
            requireView().findViewById<SpencerToolbar>(R.id.inner_toolbar).navigationIcon = null
        }

        initRecyclerView()
        loadUserData()
        loadListeners()
        initFAB()
    }

    override fun onDestroyView() {
        availabilityDisposables.clear()
        super.onDestroyView()
    }

    internal fun loadUserData() {
        spencerUserObservable
                .bindOnLifecycle(Lifecycle.Event.ON_START, this)
                .flatMap { user ->
                    // Load the manager data.
                    loadManagerData(user)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Show the loading once the data has been subscribed upon. This way we can show the loading view
                    requireView().findViewById<ImageView>(R.id.top_gradient).visibility = View.VISIBLE
                    // The loading views are changed from the subscribing thread. loadUserData is
                    // started from onViewCreated.
                    requireView().findViewById<SkeletonViewGroup>(R.id.skeleton_loader).showLoading(true)
                    timeKeeper.addTimer(KEY_USER_INFO_LOADING)
                }
                .doFinally {
                    // Once the command is completed whether it has successfully loaded or has failed we will remove
                    // the loading view.
                    requireView().findViewById<SkeletonViewGroup>(R.id.skeleton_loader)?.showLoading(false)
                }
                .subscribe({ (user, manager) ->
                    userProvider.userDetailsFabPlugin?.let {
                        // FAB visibility changes only when a plugin is registered. Without one,
                        // the layout default is kept.
                        if (it.shouldDisplayFAB(user)) {
                            showFAB()
                        } else {
                            hideFAB()
                        }
                    }
                    spencerCoreAnalytics.getSpencerUserDetailAnalytics().trackScreenUserDetail(
                            userDetailEntryPoint,
                            user.spencer_uuid,
                            ""
                    )
                    // First load the user data.
                    val teamIndex = loadUser(user, manager)
                    // Once loaded with the basic user data received we will load the team data.
                    loadTeamData(user, teamIndex)
                    // Availability alerts are inserted at position 1, right after the leading
                    // space that loadUser puts at position 0.
                    loadAvailability(user)


                }, { throwable ->
                    // In case of an error log the error
                    ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                }, {
                })
    }

    /**
     * Loads the manager data of the current user. User needs to be given in front since this user object will
     * be used to successfully load the manager data.
     * @param spencerUser The SpencerUser that will be used to load the manager info for
     * @return an observable with both the spencerUser given and the manager information.
     */
    private fun loadManagerData(spencerUser: SpencerUser): Observable<Pair<SpencerUser, SpencerUser?>> {
        // The observable for user data. This will only be used to bind with the manager information to create
        // a pair. Ideally the user would directly subscribe onto this data.
        // However since we need the manager information for the user view this information will only be presented
        // after the manager data has loaded.
        val userDataObserver = Observable.just(spencerUser)

        // The url link towards the manager
        val managerLink = spencerUser.manager

        // Load the manager information when a link is available
        val managerLoader = if (managerLink?.href != null) {
            userProvider.getUserInfoForAbsoluteUrl(managerLink.href!!)
        } else {
            null
        }

        // Combine the user with the manager. Without a manager an empty user is used and no manager is passed on.
        return Observable.zip(
                userDataObserver,
                if (managerLink == null || managerLink.href == null || managerLoader == null) {
                    // Any of the three checks failing means there is no manager request, so the
                    // placeholder keeps zip emitting exactly once.
                    Observable.just(SpencerUser(""))
                } else {
                    managerLoader
                },
                BiFunction<SpencerUser, SpencerUser, Pair<SpencerUser, SpencerUser?>> { userObject, lineManager ->
                    localSpencerManager = lineManager
                    // Observable.zip emits only when both sides emit, so a missing manager is
                    // replaced by a placeholder user with an empty spencer_uuid, which is turned
                    // into null here. localSpencerManager still receives the placeholder in that
                    // case. If the manager request fails, zip fails too and the user is not shown
                    // at all.
                    Pair(userObject, if (lineManager.spencer_uuid.isEmpty()) null else lineManager)
                })
    }

    /**
     * Loads the team data from the relationsprovider
     * @param spencerUser the user that is currently selected
     * @param index the index that the team data need to be added to
     */
    private fun loadTeamData(spencerUser: SpencerUser, index: Int) {
        // This loading cell marks where the team section will appear while the team request is
        // running.
        userDetailItems.add(index, LoadingListCell().apply {
            paddingModel = PaddingModel(0f, 16f, 0f, 0f)
        })
        lazyCollectionAdapter.notifyDataSetChanged()
        userRelationsProvider.getTeamApiResponseForUser(spencerUser.spencer_uuid)?.bindOnLifecycle(this)
                ?.subscribeOn(Schedulers.io())
                ?.map { response ->
                    response.data.mapNotNull { user ->
                        user.href
                    }
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ uuids ->
                    // We will have the loading cell every time. In order to clear this we will search the list for this
                    // cell and remove it.
                    val loadingIndex = userDetailItems.indexOfLast { it is LoadingListCell }
                    userDetailItems.removeAt(loadingIndex)
                    lazyCollectionAdapter.notifyItemRemoved(loadingIndex)

                    // An empty team adds neither a header nor a loading cell, so the section
                    // disappears entirely.
                    if (uuids.isNotEmpty()) {
                        val model = context?.let {
                            listOf(
                                    SpaceModel.Inline.L(it),
                                    SubHeader(getString(R.string.core_user_detail_team_title), null),
                                    LoadingListCell()
                            )
                        } ?: emptyList()

                        userDetailItems.addAll(loadingIndex, model)
                        // When context is present, model.size is 3, so loading starts at loadingIndex +
                        // 3, just after the inserted loading cell. Without a context nothing is
                        // inserted and loading starts at loadingIndex.
                        lazyCollectionAdapter.startLoading(loadingIndex + model.size, uuids)
                    }

                }, {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                })
    }

    /**
     * Handles the loading and listening of the collapsible toolbar
     */
    private fun loadListeners() {
        val tv = TypedValue()
        context?.theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true)

        // If resolveAttribute does not fill tv, tv.data stays 0 and toolbarHeight becomes 0, so
        // maxOffset equals the full scroll range.
        val toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics).toFloat()
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

            val maxOffset = appBarLayout.totalScrollRange - toolbarHeight
            val actualRange = appBarLayout.totalScrollRange - maxOffset

            // Example with totalScrollRange 400 and toolbarHeight 112: maxOffset is 288 and
            // actualRange is 112. A verticalOffset of -144 gives topAlpha 0.5 and bottomAlpha 0.5.
            val topAlpha = (verticalOffset.toFloat() / -1) / maxOffset
            // Argument order matters. actualRange equals toolbarHeight and is passed as
            // animateToolbar's toolbarRange, while maxOffset is the scroll distance before the
            // toolbar starts to move.
            animateToolbar(verticalOffset, actualRange, maxOffset)


            requireView().findViewById<View>(R.id.tnt_blue)?.apply {
                alpha = topAlpha
            }

            val bottomAlpha = 1 - topAlpha
            requireView().findViewById<View>(R.id.lbl_location)?.apply {
                alpha = bottomAlpha
            }

            requireView().findViewById<TextView>(R.id.txt_title)?.apply {
                alpha = bottomAlpha
            }
        })
    }

    /**
     * Will initialize the recyclerview with the empty list specified for the user of user details
     */
    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.lst_items).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        lazyCollectionAdapter.collection = userDetailItems
        requireView().findViewById<RecyclerView>(R.id.lst_items).adapter = lazyCollectionAdapter

        lazyCollectionAdapter.itemClickListener = { view, index ->
            val item = userDetailItems[index].datamodel
            // A collapsable row is toggled before its datamodel is checked, so it never triggers
            // an action.
            if (view is CollapsableItemView) {
                view.toggle()
            } else if (item is UserInfoEntry) {
                openUserInfoProperty(item)
            } else if (item is SpencerUser) {
                openUser(item)
            }
        }

        lazyCollectionAdapter.longPressListener = setLongPressListener@{ view, index ->
            when (val item = userDetailItems[index].datamodel) {
                is UserInfoEntry -> {
                    copyToClipboard(item)
                    // Only UserInfoEntry rows consume the long press. For all other rows it
                    // returns false.
                    return@setLongPressListener true
                }
            }
            return@setLongPressListener false
        }
    }

    /**
     * Handles the action that the user would want to do with this piece
     */
    private fun openUserInfoProperty(property: UserInfoEntry) {

        // The actual value that the property would want to do something with
        val actionValue = ((property.metaData as? ExtraInfo)?.value ?: property.metaData as? String)

        // ActionType that the user would want to bind with this property.
        when (property.actionType) {
            null -> ServiceProvider.get(LoggingService::class.java).log(this, "No action bound to this type")
            ActionType.UNKNOWN -> ServiceProvider.get(LoggingService::class.java).log(this, "Pressed unknown actiontype")
            ActionType.EMAIL -> actionValue?.let { openEmail(it) }
            ActionType.PHONE -> actionValue?.let { openPhone(it) }
            ActionType.IMAGES -> {
                val imageProperties = property.metaData as? Images ?: actionValue?.let { Images(listOf(Images.Image(it))) }
                if (imageProperties != null && context != null) {
                    val intent = ImageDetailActivity.create(context!!, imageProperties, "user_detail")
                    context?.startActivity(intent)
                }
            }
            ActionType.SITE -> {
                val site = property.metaData as? Site
                // The site opens only under a DetailFragment parent.
                val detailFragment = parentFragment as? DetailFragment

                detailFragment?.let {
                    val detail = SiteDetailChildFragment.create(site!!, true)
                    it.replaceFragment(detail)
                }
            }
        }
    }

    /**
     * Copy the following info to the clipboard
     */
    private fun copyToClipboard(property: UserInfoEntry) {
        val extraInfo = property.metaData as? ExtraInfo
        // The copied value follows the same preference, with visibleValue used only when it is a
        // String. When no value is found, nothing is copied and no toast is shown.
        val value = if (extraInfo != null) extraInfo.value else property.visibleValue as? String
        val title = if (extraInfo != null) extraInfo.title else property.visibleTitle

        value?.let {
            val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(title ?: "", value)
            clipboard.primaryClip = clip

            // The string resource is expected to contain the {{VALUE}} placeholder. Without it the
            // toast shows the bare text.
            val showInToast = getString(R.string.core_user_detail_copied_value).replace("{{VALUE}}", value)
            Toast.makeText(context, showInToast, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads the user into the detail screen with given data
     */
    private fun loadUser(user: SpencerUser, lineManager: SpencerUser?): Int {
        localSpencerUser = user

        // Hide the loading gradient
        requireView().findViewById<ImageView>(R.id.top_gradient).visibility = View.GONE

        // Scroll to top
        scrollToTop()

        // Show the loader and hide the error image while the image loads
        requireView().findViewById<SpencerLoaderView>(R.id.img_loader).visibility = View.VISIBLE
        requireView().findViewById<MediaImageView>(R.id.img_error).visibility = View.GONE

        // The full name will only be needed when it needs to be rendered for in the toolbar.
        var fullname = user.fullName

        // In case the current site is available load it

        //We can hide this on Config
        if (user.currentSite != null && !spencerconfig.app.profile.hideCurrentSiteFromUserDetail) {
            requireView().findViewById<View>(R.id.lbl_location).visibility = View.VISIBLE
            requireView().findViewById<LabelView>(R.id.lbl_location).bind(
                    LabelModel(user.currentSite!!.name, LabelModel.State.IMAGE)
            )
        } else {
            requireView().findViewById<View>(R.id.lbl_location).visibility = View.GONE
        }

        // Load custom typing from the theme and convert the toolbar title with the correct typography
        val typedArray = context!!.obtainStyledAttributes(R.style.nav_title, intArrayOf(
                android.R.attr.textAllCaps,
                android.R.attr.typeface
        ))

        // Indices follow the order of the intArrayOf above: 0 is textAllCaps and 1 is typeface.
        if (typedArray.getBoolean(0, false) == true) {
            fullname = fullname.toUpperCase()
        }

        // The typeface attribute resolves to a string resource that holds the font asset path.
        // R.string.brand_font is used when the style sets none.
        val font = Typeface.createFromAsset(context!!.assets, getString(typedArray.getResourceId(1, R.string.brand_font)))
        requireView().findViewById<TextView>(R.id.txt_title).text = fullname
        requireView().findViewById<TextView>(R.id.txt_title).typeface = font

        // Recycled only after both attributes have been read.
        typedArray.recycle()

        // Prepare the new items for the RecyclerView
        userDetailItems.clear()

        // Save the first position for further inflation, such as team
        userDetailItems.add(SpaceModel.Inline.L(context!!))

        // Load the user photo
        loadProfilePicture(user)

        // Process the template and notify the recyclerview for a datachange
        // Create a new instance of the TemplateEngine
        val userTemplate = UserInfoTemplateEngine(context!!)
        // Fetch the data from the raw data
        val whiteListTemplateData = UserTemplate.fromAssetFile(context!!, "client_core_user_detail_whitelist.json")

        // If the whitelist asset cannot be read, no info rows are shown. The manager and team
        // sections are still built.
        if (whiteListTemplateData != null) {
            // Process the data with the given template
            val result = userTemplate.processTemplate(whiteListTemplateData, user)
            // Load all the values
            val properties = loadUserInfoEntries(result)
            val additional = loadAdditionInfo(result)

            userDetailItems.addAll(properties)
            if (additional != null) {
                userDetailItems.add(additional)
            }
        }

        if (lineManager != null) {
            userDetailItems.addAll(listOf(
                    SubHeader(getString(R.string.core_user_detail_manager_title), null),
                    generateUserListitem(lineManager)
            ))
        }

        // Save the startposition for further inflation, such as team
        val teamIndex = userDetailItems.size

        // Adjust the spacing for the lastModelItem that will be positioned
        userDetailItems.add(SpaceModel.Inline.L(context!!))

        // Notify the adapter for new datasets
        lazyCollectionAdapter.notifyDataSetChanged()

        // Loads the badge
        badgingSystem.addBadgeToView(requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar), user)

        return teamIndex
    }

    /**
     * Animates the toolbar with the correct toolbarAnimationRatio
     * @param verticalOffset the absolute values pulled from the offset events
     * @param toolbarRange the total range that can be pulled for the toolbar
     * @param actualRange the actual range that can be moved for the toolbar
     */
    private fun animateToolbar(verticalOffset: Int, toolbarRange: Float, actualRange: Float) {
        // Try to retrieve the parent for the given view
        val detailFragment = parentFragment as? DetailFragment

        // Check if the parent has been found
        detailFragment?.toolbar?.let { toolbar ->

            // Present offset from 0 to total offset
            val menuOffset = (verticalOffset / -1)

            // Translate the toolbar upwards of it's position
            val translation = (menuOffset).toFloat() - actualRange
            // Worked example with toolbarRange 112 and actualRange 288. At offset -288 translation
            // is 0, so translationY is 0. At -344 it is 56, so translationY is -56. At -400 it is
            // 112, so translationY is -112. Before -288 the value is clamped to 0.
            toolbar.translationY = MathUtils.constrain(-translation, -toolbarRange, 0f)

            // Set transparancy for the toolbar
            val alphaRatio = 1 - ((translation / toolbarRange))
            // With the same numbers alpha is 1 at -288, 0.5 at -344 and 0 at -400. Above 1 or
            // below 0 it is clamped.
            toolbar.alpha = MathUtils.constrain(alphaRatio, 0f, 1f)

            // Invalidate the toolbar so it will draw the changes
            toolbar.invalidate()
        }
    }

    /**
     * Loads the profile picture from the user into the application
     */
    private fun loadProfilePicture(user: SpencerUser) {
        user.profile_picture?.let { imageModel ->
            requireView().findViewById<MediaImageView>(R.id.img_profile).loadImage(
                    imageModel.href,
                    object : Callback {
                        override fun onSuccess() {
                            val root = view ?: return
                            // Make sure the loading image is not active anymore
                            if (root.findViewById<SpencerLoaderView>(R.id.img_loader) != null &&
                                    root.findViewById<MediaImageView>(R.id.img_error) != null) {
                                root.findViewById<SpencerLoaderView>(R.id.img_loader).visibility = View.GONE
                                root.findViewById<MediaImageView>(R.id.img_error).visibility = View.GONE
                            }
                        }

                        override fun onError(e: Exception) {
                            val root = view ?: return
                            // Show the error image so the user will know that something went wrong
                            if (root.findViewById<MediaImageView>(R.id.img_error) != null &&
                                    root.findViewById<SpencerLoaderView>(R.id.img_loader) != null) {
                                root.findViewById<MediaImageView>(R.id.img_error).visibility = View.VISIBLE
                                root.findViewById<SpencerLoaderView>(R.id.img_loader).visibility = View.GONE
                            }
                        }
                    },
                    "get_image"
            )


        }
        // Without a picture the error image replaces the loader, and the click handler below never
        // opens the viewer.
        if (user.profile_picture == null) {
            requireView().findViewById<MediaImageView>(R.id.img_error).visibility = View.VISIBLE
        }
        requireView().findViewById<MediaImageView>(R.id.img_profile).setOnClickListener {
            // The viewer opens only once the image has actually loaded.
            if (user.profile_picture != null && requireView().findViewById<MediaImageView>(R.id.img_profile).isImageLoaded) {
                coreActivity?.let {
                    it.startActivity(ImageDetailActivity.create(
                            it,
                            Images.Image(
                                    user.profile_picture!!.href,
                                    user.fullName
                            ),
                            it.getScreenName() ?: "screen_unknown"
                    ))
                }
            }
        }
    }

    /**
     * Opens the phone for the given user
     */
    private fun openPhone(phone: String) {
        spencerCoreAnalytics
                .getSpencerUserDetailAnalytics()
                .trackInteraction(
                        InteractionType.PHONE_CALL,
                        InteractionContext.USER_DETAIL
                )
        UserCommunication.makeCall(context, phone)
    }

    /**
     * Opens the email for the given user
     */
    private fun openEmail(mail: String) {
        spencerCoreAnalytics
                .getSpencerUserDetailAnalytics()
                .trackInteraction(
                        InteractionType.EMAIL_SEND,
                        InteractionContext.USER_DETAIL
                )

        UserCommunication.sendEmail(context, mail)
    }


    /**
     * Open the teammember screen into the detail flow by replacing the current detail fragment for the given user
     */
    private fun openUser(userInfo: SpencerUser) {
        // Tracking happens only when the tapped user is the loaded manager or one of the loaded
        // team members.
        if (localSpencerManager == userInfo) {
            spencerCoreAnalytics.getSpencerUserDetailAnalytics().trackColleague(ColleagueContext.REPORTS_TO)
        } else if (localSpencerTeam?.contains(userInfo) == true) {
            spencerCoreAnalytics.getSpencerUserDetailAnalytics().trackColleague(ColleagueContext.TEAM_MEMBER)
        }

        // Navigation happens only inside a UserDetailFragment. Under any other parent the tap does
        // nothing.
        val detailFragment = parentFragment as? UserDetailFragment

        detailFragment?.let {
            // The new fragment embeds the user as JSON, so its own user data needs no network
            // request. Only the manager, team and availability are fetched.
            val detail = create(userInfo, true)
            it.replaceFragment(detail)
        }
    }

    /**
     * Initializes the FAB
     */
    private fun initFAB() {
        requireView().findViewById<FloatingActionButton>(R.id.open_chat_btn).setOnClickListener { view ->
            localSpencerUser?.let { user ->
                userProvider.userDetailsFabPlugin?.onFABClicked(view.context, user)
            }
        }
    }

    /**
     * Shows a floating action button
     */
    private fun showFAB() {
        requireView().findViewById<FloatingActionButton>(R.id.open_chat_btn).show()
    }

    /**
     * Hides a floating action button
     */
    private fun hideFAB() {
        requireView().findViewById<FloatingActionButton>(R.id.open_chat_btn).hide()
    }

    /**
     * Scrolls the collapsable toolbar to the top
     */
    private fun scrollToTop() {
        // Scroll to top
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true, true)
        requireView().findViewById<RecyclerView>(R.id.lst_items).smoothScrollToPosition(0)
    }

    /**
     * Turns a single user into a userlistitem
     */
    internal fun generateUserListitem(userInfo: SpencerUser): ComponentModel {
        val model = AvatarTwoLineModel(
                AvatarUserModel.normal(userInfo),
                userInfo.fullName,
                userInfo.functionTitle,
                ImageViewStyle(
                        R.drawable.ico_chevron,
                        R.color.icons
                )
        )
        model.datamodel = userInfo
        // ENABLED_WITH_CLICK routes taps on this row to openUser through the item click listener.
        model.isEnabled = IsEnabled.ENABLED_WITH_CLICK
        return model
    }


    /**
     * show the FAQ. This can be a link towards either an internal component or a full external link
     */
    private fun openFAQ() {
        val coreActivity = (activity as? CoreActivity)

        if (coreActivity != null) {

            routeManager.navigate(
                    coreActivity,
                    spencerUriBuilder.clear().setPath("core/website")
                            .setParam("url", Uri.encode("http://helpdesk.example/help")).build()

            )
        }
    }

    /**
     * Loads the user info from the template data
     * @return the list items of all groups, separated by dividers
     */
    private fun loadUserInfoEntries(templateResult: UserInfoTemplateResult?): List<ComponentModel> {
        return templateResult?.detailItems?.map { detailItem ->

            val drawableId = context!!.getDrawableResourceId(detailItem.ico_name)

            detailItem
                    .groupEntries
                    .mapIndexed { index, entry ->
                        val beginIconModel = if (index == 0 && drawableId != null) {
                            ImageViewSource(
                                    ImageViewStyle(
                                            drawableId,
                                            R.color.icons
                                    )
                            )
                        } else {
                            ImageViewSource(
                                    null,
                                    View.INVISIBLE
                            )
                        }


                        // The chevron and click handling depend on the same rule: an action type
                        // is present and is not UNKNOWN.
                        val endIconModel = if (entry.actionType != null && entry.actionType != ActionType.UNKNOWN) {
                            ImageViewSource(
                                    ImageViewStyle(
                                            R.drawable.ico_chevron,
                                            R.color.icons
                                    )
                            )
                        } else {
                            ImageViewSource(
                                    null,
                                    View.INVISIBLE
                            )
                        }


                        // An entry without a title is shown as a single heading line rather than a
                        // two-line item.
                        val model: ComponentModel = if (entry.visibleTitle == null) {
                            SingleLineIconsModel(
                                    entry.visibleValue,
                                    SingleLineTextStyle.Heading,
                                    beginIconModel,
                                    endIconModel
                            )


                        } else {
                            TwoLineListitemModel(
                                    entry.visibleValue,
                                    entry.visibleTitle,
                                    beginIconModel,
                                    endIconModel
                            )

                        }


                        model.datamodel = entry
                        // Only actionable entries become clickable. The others stay enabled but do
                        // not respond to taps.
                        model.isEnabled = if (entry.actionType != null && entry.actionType != ActionType.UNKNOWN) {
                            IsEnabled.ENABLED_WITH_CLICK
                        } else {
                            IsEnabled.ENABLED
                        }
                        return@mapIndexed model
                    }

        }?.filter { it.isNotEmpty() }?.join(listOf(DividerModel(72f)))?.flatten() ?: emptyList()
    }

    /**
     * Loads the additional info found in the additional properties of the template
     * This will be loaded inside of a collapsable item so a ComponentModel is returned
     * @param templateResult the result from the template that will need to be maped into entries
     * @return the model that can be cast to the view or null in case of no additional info
     */
    private fun loadAdditionInfo(templateResult: UserInfoTemplateResult): ComponentModel? {
        return templateResult.additionalProperties.map { entry ->
            val model = MultiLineItemModel(
                    entry.visibleTitle,
                    listOf(entry.visibleValue),
                    -1,
                    R.style.paragraph_4,
                    R.style.heading_4
            )

            model.datamodel = entry
            model.isEnabled = if (entry.actionType != null && entry.actionType != ActionType.UNKNOWN) {
                IsEnabled.ENABLED_WITH_CLICK
            } else {
                IsEnabled.ENABLED
            }
            model
        }.sortedBy { (it.datamodel as? UserInfoEntry)?.visibleTitle }.join(DividerModel(16f)).let { properties ->
            if (properties.isEmpty()) {
                null
            } else {
                CollapsableModel(
                        getString(R.string.core_user_detail_additional_info_title),
                        properties,
                        3
                ).apply {
                    isEnabled = IsEnabled.ENABLED_WITH_CLICK
                }
            }
        }
    }

    /**
     * Loads the current availability of the user. This will be gathered from the aggregated config and the
     * IUserAvailibilityProvider
     * When no availability status is known nothing will be added
     */
    private fun loadAvailability(spencerUser: SpencerUser) {
        // Availability is requested only when both the absences and team modules are enabled.
        if (aggregatedConfig.isModuleEnabled("module_absences") && aggregatedConfig.isModuleEnabled("module_team")) {
            availabilityDisposables.add(userAvailabilityProvider.getUserAvailability(spencerUser.spencer_uuid, DateTime.now())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ userAvailability ->
                        // Create the alert for this availability
                        val warningFactory = when (userAvailability.availability) {
                            UserAvailabilityEnum.WORK_FROM_HOME -> AlertModel.Factory.warning(getString(
                                    R.string.core_user_detail_availability_homeworking))
                            UserAvailabilityEnum.ABSENT -> AlertModel.Factory.error(getString(
                                    R.string.core_user_detail_availability_absent))
                            UserAvailabilityEnum.AT_WORK -> AlertModel.Factory.success(getString(
                                    R.string.core_user_detail_availability_working))
                            UserAvailabilityEnum.NON_WORKING_DAY -> AlertModel.Factory.normal(getString(
                                    R.string.core_user_detail_availability_non_working_day))
                            // UNKNOWN produces no alert, and then nothing is inserted.
                            UserAvailabilityEnum.UNKNOWN -> null
                        }?.let {
                            ListCellAlertModel(it)
                        }


                        if (warningFactory != null) {
                            // An availability is known, so it will be shown as an alert
                            warningFactory.paddingModel = PaddingModel(16f, 8f, 16f, 8f)

                            val models = mutableListOf(warningFactory)

                            // The user is on call, add the specific alert model for this
                            if (userAvailability.onCall) {
                                val onCall = ListCellAlertModel(AlertModel.Factory.normal(getString(
                                        R.string.core_user_detail_availability_on_call)))
                                onCall.paddingModel = PaddingModel(16f, 8f, 16f, 8f)
                                models.add(onCall)
                            }

                            // Only the last alert gets the larger bottom padding of 16, so the
                            // block is separated from the rows below.
                            models.last().paddingModel = PaddingModel(16f, 8f, 16f, 16f)
                            userDetailItems.addAll(1, models)
                            // With on-call there are two alerts at positions 1 and 2, and the
                            // former row 1 moves to 3.
                            lazyCollectionAdapter.notifyItemRangeInserted(1, models.size)
                        }
                    }, {
                        ServiceProvider.get(LoggingService::class.java).log(this, it)
                    }))
        }
    }

    companion object FragmentFactory {
        private const val KEY_USER_INFO = "USER_INFO"
        private const val KEY_USER_UUID = "USER_UUID"
        private const val KEY_USER_INFO_URL = "USER_INFO_URL"
        private const val KEY_SHOW_UP = "SHOW_UP"

        /**
         * Creates a userdetail fragment based on the currentNodeurl
         * @param currentNodeUrl the API url from which the user data needs to be loaded
         * @param showUp specifies if the top toolbar needs to have an up button
         */
        fun create(
                currentNodeUrl: String,
                showUp: Boolean,
                entryPoint: ScreenUserDetailEntryPoint = ScreenUserDetailEntryPoint.OVERVIEW
        ): UserDetailChildFragment {
            val userDetailFragment = UserDetailChildFragment()
            val bundle = Bundle()
            bundle.putString(KEY_USER_INFO_URL, currentNodeUrl)
            bundle.putBoolean(KEY_SHOW_UP, showUp)
            // Stored under "details" and read back upper-cased in userDetailEntryPoint.
            bundle.putString("details", entryPoint.value)
            userDetailFragment.arguments = bundle
            return userDetailFragment
        }

        fun createFromUUID(
                UUID: String,
                showUp: Boolean,
                entryPoint: ScreenUserDetailEntryPoint = ScreenUserDetailEntryPoint.OVERVIEW
        ): UserDetailChildFragment {
            val userDetailFragment = UserDetailChildFragment()
            val bundle = Bundle()
            // Each factory sets exactly one user source key, which decides the branch taken in
            // spencerUserObservable.
            bundle.putString(KEY_USER_UUID, UUID)
            bundle.putBoolean(KEY_SHOW_UP, showUp)
            bundle.putString("details", entryPoint.value)
            userDetailFragment.arguments = bundle
            return userDetailFragment
        }

        /**
         * Creates a userdetail fragment based on the user
         * @param spencerUser the user which we want to render
         * @param showUp specifies if the top toolbar needs to have an up button
         */
        fun create(
                spencerUser: SpencerUser,
                showUp: Boolean,
                entryPoint: ScreenUserDetailEntryPoint = ScreenUserDetailEntryPoint.OVERVIEW
        ): UserDetailChildFragment {
            val userDetailFragment = UserDetailChildFragment()
            val bundle = Bundle()
            // The user is stored as JSON. argumentSpencerUser reads it back, and it takes
            // precedence over the url and uuid arguments.
            bundle.putString(KEY_USER_INFO, GsonParser.singleton.GsonDataToString(spencerUser))
            bundle.putBoolean(KEY_SHOW_UP, showUp)
            bundle.putString("details", entryPoint.value)
            userDetailFragment.arguments = bundle
            return userDetailFragment
        }
    }
}
