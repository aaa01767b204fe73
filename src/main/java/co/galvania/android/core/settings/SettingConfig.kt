/*
 * Holds one settings section: a title and icon resource, plus a stream of the components it shows.
 */
package co.galvania.android.core.settings

import co.galvania.android.core.components.ComponentModel

import io.reactivex.Observable

data class SettingConfig(
    val title: Int,
    val icon: Int,
    val componentObservable: Observable<ComponentModel>
) : ComponentModel()
