/*
 * Shows one emergency as a vertical list of cards. The emergency comes either from a JSON extra or
 * from a fetch by id. onCreate sets up the toolbar, the adapter and the app bar listener before it
 * subscribes to emergencyObservable, so the lateinit adapter is ready before showEmergency fills
 * it. emergencyObservable picks its source lazily from the intent extras. As the app bar
 * collapses, the toolbar container slides into view and fades in, and a tint overlay fades in, but
 * the toolbar only moves once the skeleton loader is GONE.
 */
package co.galvania.android.emergencies

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import co.selrania.android.kotlin.afterLayout
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.setHeight
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.DetailTracker
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.emergencies.card.EmergencyCardDescriptionModel
import co.galvania.android.emergencies.card.EmergencyCardPublishModel
import co.galvania.android.emergencies.card.EmergencyCardTitleModel
import co.galvania.android.emergencies.model.Emergency
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.emergency_detail_activity.*
import org.koin.core.KoinComponent
import org.koin.core.inject

class EmergencyDetailActivity: CoreActivity(), KoinComponent {

    /**
     * Assigned in initRecyclerView, which onCreate calls before loadEmergencyData, so
     * showEmergency never sees it uninitialised.
     */
    private lateinit var adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel>

    override fun getScreenName(): String = SCREEN_NAME
    override val moduleAnalyticsName get() = "emergency"

    /**
     * An id, when present, takes priority. Otherwise the title is used, and a null emergency or
     * title becomes the text "null" through toString.
     */
    override val analyticsTrackerTrackerType: DetailTracker get() =
        if (argumentEmergencyId.isNotEmpty()) DetailTracker(argumentEmergencyId, "", "") else DetailTracker("", argumentEmergency?.title.toString(), "")

    private val emergencyService: EmergencyService by inject()

    /**
     * Parsed once, on first access, from the JSON that the first create builder stores under
     * KEY_EMERGENCY.
     */
    private val argumentEmergency: Emergency? by lazy {
        GsonParser.getSingleton().parseFromJsonString(
            intent.getStringExtra(KEY_EMERGENCY),
            Emergency::class.java
        )
    }

    /**
     * A missing extra becomes an empty string, so later checks only test for emptiness.
     */
    private val argumentEmergencyId: String by lazy {
        intent.getStringExtra(KEY_EMERGENCY_ID) ?: ""
    }

    /**
     * A parsed object wins over an id, so no fetch happens when both are present. With neither,
     * the empty Observable completes without an item and the list stays blank.
     */
    private val emergencyObservable: Observable<Emergency> by lazy {
        when {
            argumentEmergency != null -> {
                Observable.just(argumentEmergency!!)
            }
            argumentEmergencyId.isNotEmpty() -> {
                emergencyService.getEmergencyDetailById(argumentEmergencyId)
            }
            else -> {
                Observable.empty()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.emergency_detail_activity)

        initToolbar()
        initRecyclerView()
        loadListeners()
        loadEmergencyData()
    }

    private fun initToolbar() {
        toolbar.navigationIcon = getDrawable(R.drawable.ico_arrow)
        toolbar.navigationIcon?.setTint(getSupportColor(R.color.icon_emergency))
    }

    private fun initRecyclerView() {
        adapter = MultiTypeBindableRecyclerViewAdapter(
            this, listOf(
                R.layout.card_cell_emergency_publish to EmergencyCardPublishModel::class.java,
                R.layout.card_cell_emergency_title to EmergencyCardTitleModel::class.java,
                R.layout.card_cell_emergency_description to EmergencyCardDescriptionModel::class.java,
                R.layout.component_space to SpaceModel::class.java
            ),
            null
        )
        lst_items.adapter = adapter
        lst_items.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun loadEmergencyData() {
        // The loader is shown on subscribe and hidden by doFinally on success, error or disposal.
        // Errors are only logged, and completion does nothing.
        compositeDisposable += emergencyObservable
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { skeleton_loader.showLoading(true) }
            .doFinally { skeleton_loader.showLoading(false) }
            .subscribe({ emergencyData ->
                showEmergency(emergencyData)
            }, { throwable ->
                ServiceProvider.get(LoggingService::class.java).log(this, throwable)
            }, {})
    }

    private fun showEmergency(emergency: Emergency) {
        // A fixed sequence of spacer and card models. Each model class here has a layout paired
        // with it in initRecyclerView.
        adapter.setCollection(listOf(
            SpaceModel.Inline.L(this),
            EmergencyCardPublishModel(emergency.publishedAt, ImageViewStyle(R.drawable.ico_error_small, R.color.icon_emergency)),
            SpaceModel.Inline.S(this),
            EmergencyCardTitleModel(emergency.title),
            SpaceModel.Inline.L(this),
            EmergencyCardDescriptionModel(emergency.content),
            SpaceModel.Inline.XL(this)
        ))
        adapter.notifyDataSetChanged()
    }

    private fun loadListeners() {
        // Waits for layout so that toolbar_container has a measured height to copy.
        collapsing_toolbar.afterLayout {
            collapsing_toolbar.setHeight(toolbar_container.height)
        }

        // Resolves the theme's action bar height and converts it to pixels using the display
        // metrics.
        val tv = TypedValue()
        theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        val toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()).toFloat()

        // Slide and fade the toolbar and tint overlay while the app bar collapses
        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollTotalRange = appBarLayout.totalScrollRange
            // Example: with a totalScrollRange of 500 and a toolbarHeight of 150, actualTotalRange
            // is 350 and toolbarRange is 150, the toolbar height again. alphaFactor is 0.5 at an
            // offset of -175 and 1 at -350. It is not clamped here, so it reaches about 1.43 at
            // -500.
            val actualTotalRange = scrollTotalRange - toolbarHeight
            val toolbarRange = scrollTotalRange - actualTotalRange
            val alphaFactor = verticalOffset / -1.0f / actualTotalRange

            animateToolbar(verticalOffset, toolbarRange, actualTotalRange)
            tnt_blue?.alpha = alphaFactor
        })
    }

    private fun animateToolbar(verticalOffset: Int, toolbarRange: Float, actualRange: Float) {
        // Skipped while the skeleton loader is showing or INVISIBLE.
        if (skeleton_loader.visibility == View.GONE) {
            // Reduces to verticalOffset + actualRange. With an actualRange of 350 and a
            // toolbarRange of 150, an offset of 0 gives 350, clamped to 0 with alpha 3.33, clamped
            // to 1. An offset of -400 gives -50 with alpha about 0.67, and -500 gives -150 with
            // alpha 0.
            val toolbarTranslationY = - (-(verticalOffset) - actualRange)
            val toolbarAlpha = 1 - (-toolbarTranslationY / toolbarRange)

            toolbar_container.translationY = MathUtils.constrain(toolbarTranslationY, -toolbarRange, 0.0f)
            toolbar_container.alpha = MathUtils.constrain(toolbarAlpha, 0.0f, 1.0f)
            toolbar_container.invalidate()
        }
    }

    companion object {
        private const val SCREEN_NAME = "module_emergency_detail_screen"

        /**
         * Serialises the whole emergency to JSON, so the activity can show it without a fetch. It
         * also stores the entry point value under "details" and the card type under "KEY".
         */
        fun create(context: Context,
                   emergency: Emergency,
                   entryPoint: GenericAnalyticsEntryPoint,
                   cardType: String): Intent {
            return Intent(context, EmergencyDetailActivity::class.java).apply {
                putExtra(KEY_EMERGENCY, GsonParser.getSingleton().GsonDataToString(emergency))
                putExtra("details", entryPoint.value)
                putExtra("KEY", cardType)
            }
        }

        /**
         * An id alone sends the activity down the emergencyService fetch path.
         */
        fun create(context: Context, emergencyId: String): Intent {
            return Intent(context, EmergencyDetailActivity::class.java).apply {
                putExtra(KEY_EMERGENCY_ID, emergencyId)
            }
        }
    }
}
