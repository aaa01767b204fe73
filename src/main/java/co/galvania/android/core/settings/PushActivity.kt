/*
 * Shows a settings screen that lists push notification categories grouped by module, each with an
 * on/off switch, plus a card asking the user to turn notifications on when that permission is
 * missing. Each time the screen starts, it records the screen view, checks the permission and
 * reloads the categories from PushManager. The loaded categories are mapped into subheader and
 * switch models and handed to a single recycler adapter. Tapping a switch sends the new state to
 * PushManager and shows a loading state on the row; on failure the row is set back and a dialog
 * offers to retry the same change.
 */
package co.galvania.android.core.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import co.selrania.android.kotlin.children
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.animation.AnimationUtils
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.components.list.controls.switch_.SingleLineSwitchItemView
import co.galvania.android.core.components.list.controls.switch_.SingleLineSwitchModel
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.pageheader.permission.PermissionRequest
import co.galvania.android.core.components.pageheader.permission.PermissionRequestView
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.permission.PermissionManager
import co.galvania.android.core.rx.bindOnLifecycle
import com.obravia.android.spencer.core.push.PushManager
import com.obravia.android.spencer.core.push.model.PushCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.push_activity.*
import org.koin.android.ext.android.inject

class PushActivity : CoreActivity() {

    val spencerCoreAnalytics: SpencerCoreAnalytics by inject()

    val timeKeeper: TimeKeeper by inject()

    private val pushManager: PushManager by inject()

    private val permissionManager: PermissionManager by inject()

    val moduleManager: ModuleManager by inject()

    /**
     * Created on first use and shared by initViews and loadPushSettings; each successful load
     * replaces its whole collection.
     */
    private val adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel> by lazy {
        MultiTypeBindableRecyclerViewAdapter<ComponentModel>(
            this,
            ComponentLibrary.allTypes,
            null
        )
    }

    companion object IntentFactory {

        /**
         * Names the timer that TimeKeeper starts each time a toggle request is subscribed.
         */
        private const val KEY_TOGGLE_PUSH_TIME = "KEY_TOGGLE_PUSH_TIME"

        @JvmStatic
        fun create(context: Context) =
            Intent(context, PushActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.push_activity)

        initViews()
    }

    /**
     * Runs on every start, not only on creation, so coming back from the system notification
     * settings refreshes both the permission card and the switch states.
     */
    override fun onStart() {
        super.onStart()

        trackScreen()

        checkPushPermission()
        loadPushSettings()
    }

    private fun trackScreen() {
        spencerCoreAnalytics.spencerUserSettingsAnalytics.trackScreenPushSettings()
    }

    private fun initViews() {
        val layoutManager = LinearLayoutManager(this)
        lst_items.layoutManager = layoutManager

        lst_items.adapter = adapter
    }

    fun loadPushSettings() {

        // The loading view is shown on subscribe and hidden in doFinally, so it goes away after
        // success, error or completion alike. The mapping comes before observeOn, so it runs on
        // the thread the source emits on.
        pushManager.getVisiblePushCategories()
            .doOnSubscribe {
                showLoadingView(
                    loading_view,
                    true
                )
            }
            .bindOnLifecycle(this)
            .map { mapPushDataToUIModels(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                showLoadingView(
                    loading_view,
                    false
                )
            }
            .subscribe({ data ->
                adapter.collection = data
                // The list is replaced wholesale, so the whole adapter is refreshed rather than
                // single rows.
                adapter.notifyDataSetChanged()
            }, { throwable ->
                ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                // The retry click reruns the whole load, including the loading view and the
                // mapping.
                showError(
                    error_view,
                    throwable,
                    View.OnClickListener { loadPushSettings() },
                    R.string.core_general_retry
                )
            }, {
                // When the source completes, the permission card is checked again.
                checkPushPermission()
            })

    }

    private fun mapPushDataToUIModels(unsortedData: List<PushCategory>): List<ComponentModel> {

        // Read once per mapping, so every header and switch in one load reflects the permission
        // state at that moment.
        val hasPushEnabled = permissionManager.hasNotificationPermission(this)

        // One sub header per module, followed by a switch for each of its push categories
        return unsortedData.groupBy({ it.module }, { it })
            .flatMap {
                // groupBy keeps modules in the order they first appear in the data. Each
                // category's module must be among enabledModules; otherwise the !! throws inside
                // map and the load ends in the error callback.
                val module = moduleManager.enabledModules.firstOrNull { module -> module.moduleName == it.key }!!
                listOf(
                    listOf(
                        SubHeader(module.displayName?.let { getString(it) } ?: "").apply {
                            enabled =
                                if (hasPushEnabled) IsEnabled.ENABLED else IsEnabled.DISABLED
                        }
                    )
                    , it.value.map {

                        SingleLineSwitchModel(
                            it.displayName,
                            it.isEnabled
                        ).apply {
                            // A switch is clickable only if notifications are allowed and the
                            // category can be toggled. For example, with permission granted but
                            // canBeToggled false, the switch is DISABLED; without permission,
                            // every switch is disabled.
                            enabled = if (hasPushEnabled && it.canBeToggled)
                                IsEnabled.ENABLED_WITH_CLICK
                            else
                                IsEnabled.DISABLED
                            // The requested state is the inverse of what the row shows now; the
                            // row itself is only changed in togglePush's callbacks.
                            onClick = { view, _ ->
                                val itemView = view as SingleLineSwitchItemView
                                togglePush(it, itemView, !itemView.getToggleState())
                            }
                        }

                    }
                )
            }
            .flatten()

    }

    /**
     * newState is the state being requested; the row stays in a loading state until the request
     * succeeds or fails.
     */
    fun togglePush(pushCategory: PushCategory, itemView: SingleLineSwitchItemView, newState: Boolean) {
        itemView.setLoading(true)
        pushManager.updatePushCategory(pushCategory, newState)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { timeKeeper.addTimer(KEY_TOGGLE_PUSH_TIME) }
            .bindOnLifecycle(this)
            .subscribe({
                // The row takes the requested state only after the update succeeds.
                itemView.updateToggleState(newState)
                itemView.setLoading(false)
            }, {
                // !newState is the state the row had before the tap, so a failed request leaves
                // the switch where it was.
                itemView.updateToggleState(!newState)
                itemView.setLoading(false)

                // Any throwable is wrapped as an ApiException so ErrorResolver can produce the
                // dialog's title and body.
                val apiException = ApiException.fromThrowable(it)
                val error = ErrorResolver.resolveError(this, apiException)

                val dialog = BasicDialogFragment
                    .getInstance(
                        error.title.toString(),
                        error.body.toString(),
                        getString(R.string.core_general_cancel),
                        getString(R.string.core_general_retry),
                        error.exception
                    )
                dialog.setBtnLeftListener(
                    View.OnClickListener {
                        dialog.dismiss()
                    }
                )
                dialog.setBtnRightListener(
                    View.OnClickListener {
                        dialog.dismiss()
                        // Retrying sends the same requested state again and starts a fresh loading
                        // state on the same row.
                        togglePush(pushCategory, itemView, newState)
                    }
                )
                dialog.show(
                    supportFragmentManager,
                    "error_dialog"
                )

            })
    }

    private fun generatePushPermissionView(): PermissionRequestView {

        val permissionRequest = PermissionRequest(
            getString(R.string.core_notification_permissioncard_title),
            getString(R.string.core_notification_permissioncard_description),
            getString(R.string.core_notification_permissioncard_button)
        )

        // Inflated against frm_permission so it gets that container's layout params, but not
        // attached here; checkPushPermission adds it.
        return (LayoutInflater.from(this).inflate(
            R.layout.component_permission_request_view,
            frm_permission,
            false
        ) as PermissionRequestView).apply {
            bind(permissionRequest)
            findViewById<Button>(R.id.btn_turn_on_permission).setOnClickListener {
                // After the user leaves for the system settings, the next onStart removes the card
                // if the permission is now granted.
                permissionManager.openNotificationSettings(this@PushActivity)
            }
            findViewById<ImageView>(R.id.img_close).setOnClickListener {
                // Closing the card removes it with a transition; it comes back on the next start
                // while the permission is still missing.
                removeAnyPushPermissionViews(true)
            }
        }

    }

    private fun checkPushPermission() {

        // A card is added only when none is present, so repeated starts do not stack cards; it is
        // inserted at index 0, ahead of the container's other children.
        if (!permissionManager.hasNotificationPermission(this)) {
            val permissionView =
                frm_permission.children.firstOrNull { it is PermissionRequestView }
            if (permissionView == null) {
                val view = generatePushPermissionView()
                frm_permission.addView(view, 0)
            }
        } else
            removeAnyPushPermissionViews(false)
    }

    /**
     * Only the first PermissionRequestView found is removed; animate is true only when the user
     * closes the card.
     */
    private fun removeAnyPushPermissionViews(animate: Boolean) {
        val permissionView =
            frm_permission.children.firstOrNull { it is PermissionRequestView }
        if (permissionView != null) {
            if (animate)
                AnimationUtils.startTransition(this)
            frm_permission.removeView(permissionView)
        }
    }

    /**
     * The fixed name returned for this screen.
     */
    override fun getScreenName() = "screen_push_settings"
}
