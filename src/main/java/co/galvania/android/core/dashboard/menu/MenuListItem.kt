/*
 * Data for one menu entry: icon resource or name, string resources for title, description and
 * name, keywords, a target Uri, an identifier, and a stream deciding whether an indicator is
 * shown.
 */
package co.galvania.android.core.dashboard.menu

import android.net.Uri
import androidx.annotation.StringRes
import co.selrania.android.spencer.core.R
import io.reactivex.Observable

data class MenuListItem @JvmOverloads constructor(
  val imageResourceId: Int?,
  val iconName: String,
  @StringRes val title: Int = R.string.core_home_welcome_default,
  @StringRes val description: Int? = R.string.core_home_welcome_default,
  val keywords: MenuListItemKeyword = MenuListItemKeyword(null),
  @StringRes val name: Int,
  val uri: Uri,
  val identifier: String,
  val hasIndicator: Observable<Boolean> = Observable.just(false))
