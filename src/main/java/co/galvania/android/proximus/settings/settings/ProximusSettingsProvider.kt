/*
 * Builds the auto-approval entry for the settings screen. It loads the user's settings and turns
 * each result into a header, a switch cell with a description, and a spacer. Tapping the switch
 * flips it at once, shows loading and sends an update. The value the update emits is then written
 * back to the model and the view. Results are observed on the main thread because they touch
 * views.
 */
package co.galvania.android.proximus.settings.settings

import android.content.Context
import android.view.View

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.componentsv2.control.switch_.SwitchModel
import co.galvania.android.core.componentsv2.control.switch_.SwitchView
import co.galvania.android.core.componentsv2.formcell.switcher.FormCellSwitchModel
import co.galvania.android.core.componentsv2.listcell.title.ListCellTitleModel
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.proximus.settings.R
import co.galvania.android.proximus.settings.api.IProximusSettingsDataManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ProximusSettingsProvider(private val proximusSettingsDataManager: IProximusSettingsDataManager) {

    fun getSettings(context: Context): List<SettingConfig> {
        return listOf(
            SettingConfig(
                title = R.string.module_proximussettings_auto_approval,
                icon = R.drawable.ico_tasks,
                componentObservable = getAutoApprovalsSettings(context)
            )
        )
    }

    /**
     * flatMap emits the three components in order, header, switch cell and spacer, for each
     * settings value loaded.
     */
    private fun getAutoApprovalsSettings(context: Context): Observable<ComponentModel> {
        return getUserSettings()
            .flatMap { userSettings ->
                val headerListItemModel = ListCellTitleModel(R.string.module_proximussettings_auto_approval)
                val formCellMessageModel = context.getString(R.string.module_proximussettings_auto_approval_description)

                // The switch starts from the value the server returned.
                val formCellSettings = SwitchModel(isChecked = userSettings.autoApprovals).apply {
                    enabled = IsEnabled.ENABLED_WITH_CLICK
                    // The switch flips before the request is sent and is then overwritten by the
                    // result. For example, if the switch is off and is tapped, it shows on with
                    // loading. If the PUT fails, the data manager emits false, so the switch
                    // returns to off and loading ends.
                    onClick = { view, _ ->
                        isChecked = !isChecked
                        (view as SwitchView).setChecked(isChecked)
                        view.loading = true
                        updateSwitchState(this, view, updateUserSettings(userSettings.copy(autoApprovals = isChecked)))
                    }
                }

                Observable.just(
                    headerListItemModel,
                    FormCellSwitchModel(formCellMessageModel, formCellSettings = formCellSettings),
                    SpaceModel.Inline.M(context)
                )
            }
    }

    private fun updateSwitchState(
        switchModel: SwitchModel,
        view: View,
        observable: Observable<UserSettings>
    ) {
        // Each emission sets the model first and then the view from it, and clears the loading
        // flag set in the click handler.
        observable.subscribe { userSettings ->
            switchModel.isChecked = userSettings.autoApprovals
            (view as SwitchView).setChecked(switchModel.isChecked)
            view.loading = false
        }
    }

    /**
     * Converts to UserSettings and moves delivery to the main thread, since subscribers update
     * views.
     */
    private fun getUserSettings(): Observable<UserSettings> {
        return proximusSettingsDataManager.getUserSettings()
            .map { apiUserSettings -> UserSettings.fromApiUserSettings(apiUserSettings) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun updateUserSettings(userSettings: UserSettings): Observable<UserSettings> {
        return proximusSettingsDataManager.updateUserSettings(userSettings.toApiUserSettings())
            .map { apiUserSettings -> UserSettings.fromApiUserSettings(apiUserSettings) }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
