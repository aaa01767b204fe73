/*
 * Builds a settings screen as a vertical RecyclerView list. onStart tracks the screen, creates a
 * fresh adapter, and fills it with a push-notification row, one row per settings entry from each
 * enabled module, and a language row; it then writes the version label. Each row is a
 * SingleLineIconsModel whose onClick lambda opens PushActivity, runs a module's own handler, opens
 * SettingsDetailActivity, or shows a confirmation dialog. The dialog's right button builds a
 * logout route with the injected SpencerUriBuilder and hands it to RouteManager. initRecyclerView
 * must run before loadSettings, because loadSettings writes into the lateinit adapter.
 */
package co.galvania.android.core.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.components.list.singleline.icons.SingleLineIconsModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider

import kotlinx.android.synthetic.main.settings_activity.*

import org.koin.android.ext.android.inject

class SettingsActivity : CoreActivity() {
    /**
     * Assigned in initRecyclerView on every onStart; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel>

    val spencerCoreAnalytics by inject<SpencerCoreAnalytics>()
    val moduleManager by inject<ModuleManager>()
    val routeManager by inject<RouteManager>()
    val spencerUriBuilder by inject<SpencerUriBuilder>()
    val userProvider by inject<UserProvider>()

    companion object IntentFactory {
        // Builds an explicit intent with no extras, so the screen needs no input state to start.
        fun create(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
    }

    /**
     * Runs each time the activity returns to the foreground, so the adapter and rows are rebuilt
     * every time and match the modules enabled at that moment.
     */
    override fun onStart() {
        super.onStart()
        spencerCoreAnalytics.spencerUserSettingsAnalytics.trackScreenSettings()
        initRecyclerView()
        loadSettings()
        loadVersion()
    }

    private fun initRecyclerView() {
        // ComponentLibrary.listComponents serves as the view-type registry for every
        // ComponentModel row; the third argument is passed as null.
        adapter = MultiTypeBindableRecyclerViewAdapter(this, ComponentLibrary.listComponents, null)
        lin_items.adapter = adapter
        lin_items.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    private fun loadPushSetting(): SingleLineIconsModel {
        val pushSetting = SingleLineIconsModel(
            getString(R.string.core_settings_item_notifications_title),
            SingleLineTextStyle.Normal,
            ImageViewSource(ImageViewStyle(R.drawable.ico_notification, R.color.icons)),
            ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.icons))
        ).apply {
            setEnabled(IsEnabled.ENABLED_WITH_CLICK)
        }

        pushSetting.onClick = { _, _ ->
            startActivity(PushActivity.create(this))
        }

        return pushSetting
    }

    private fun createLanguageSettings(): SingleLineIconsModel {
        val model = SingleLineIconsModel(
            getString(R.string.core_settings_item_language_title),
            SingleLineTextStyle.Normal,
            ImageViewSource(ImageViewStyle(R.drawable.ico_language, R.color.icons)),
            ImageViewSource(ImageViewStyle(R.drawable.ico_external, R.color.icons))
        )

        model.setEnabled(IsEnabled.ENABLED_WITH_CLICK)
        // Tapping the language row records an event through coreAnalytics, then opens the
        // confirmation dialog built in showLanguageSwitcherDialog.
        model.onClick = { _, _ ->
            coreAnalytics.spencerAuthenticationAnalytics.trackExplicitLogout()
            showLanguageSwitcherDialog()
        }

        return model
    }

    private fun loadSettings() {
        val spacer = SpaceModel.Inline.L(this)

        val list = arrayListOf<ComponentModel>(
            spacer,
            loadPushSetting()
        )

        // Pairs each enabled module's name with its list of settings entries, keeping the module
        // order.
        val enabledModules =
            moduleManager.enabledModules.map { it.moduleName to it.getSettingsConfig() }

        // flatMap merges the rows of all modules into one list; for example, modules with 2 and 1
        // entries yield 3 rows, and a module with an empty config adds none.
        val modules =
            enabledModules.flatMap { (module, config) ->
                config.map { settingsConfig ->
                    SingleLineIconsModel(
                        getString(settingsConfig.title),
                        SingleLineTextStyle.Normal,
                        ImageViewSource(
                            ImageViewStyle(
                                settingsConfig.icon,
                                R.color.icons
                            )
                        ),
                        ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.icons))
                    ).apply {
                        // Inside apply the receiver is the model, so the detail intent needs
                        // this@SettingsActivity as its Context; it receives the entry's title
                        // resource and the module name.
                        setEnabled(IsEnabled.ENABLED_WITH_CLICK)

                        // A setting without its own click handler opens the module's detail screen
                        onClick = { view, position ->
                            settingsConfig.onClick?.invoke(view, position) ?: startActivity(
                                SettingsDetailActivity.create(
                                    this@SettingsActivity,
                                    settingsConfig.title,
                                    module
                                )
                            )
                        }
                    }
                }
            }

        // The final order is spacer, push row, module rows, language row, trailing spacer; with
        // the 3-row example above, the list holds 7 items.
        list.addAll(modules)
        list.add(createLanguageSettings())
        list.add(SpaceModel.Inline.M(this))

        adapter.collection = list
        // Needs a full refresh because the whole collection is replaced at once.
        adapter.notifyDataSetChanged()
    }

    private fun getVersionCodeString(): String {
        return try {
            // API 28 and later expose the long version code; older releases only have the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                pInfo.longVersionCode.toString()
            } else {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                pInfo.versionCode.toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is logged and turned into an empty string, so loadVersion still
            // renders the label.
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            ""
        }
    }

    private fun getVersionNameString(): String {
        return try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            ""
        }
    }

    private fun loadVersion() {
        // For example, versionName 1.4.2 and code 57 render as the version string, ": 1.4.2 - ",
        // the build string, then ": 57".
        txt_version.text = "${getString(R.string.core_settings_version)}: ${getVersionNameString()} - ${getString(R.string.core_settings_build)}: ${getVersionCodeString()}"
    }

    private fun showLanguageSwitcherDialog() {
        val dialog = BasicDialogFragment.getInstance(
            this,
            R.string.core_settings_alert_language_title,
            R.string.core_settings_alert_language_description,
            R.string.core_general_cancel,
            R.string.core_profile_item_logout
        )
        // The left (cancel) button only dismisses; the right button, labelled with the logout
        // string, calls logout().
        dialog.setBtnLeftListener(View.OnClickListener {
            dialog.dismiss()
        })

        dialog.setBtnRightListener(View.OnClickListener {
            logout()
        })

        dialog.show(supportFragmentManager, "dialog")
    }

    private fun logout() {
        // clear() resets the injected builder before the path is set, so no earlier path or
        // parameters carry into the logout URI.
        val spencerUri = spencerUriBuilder.clear()
            .setPath("core/onboarding/logout")
            .build()

        routeManager.navigate(this, spencerUri)
    }

    override fun getScreenName(): String =
        "screen_core_menu_profile_settings"

    /**
     * Returns false here; this screen reports its view itself through trackScreenSettings in
     * onStart.
     */
    override val useDefaultTracker: Boolean
        get() = false
}
