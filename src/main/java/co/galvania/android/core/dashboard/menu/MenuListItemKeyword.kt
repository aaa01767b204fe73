/*
 * Holds an optional keyword string resource and splits it on a separator, ";;" by default, into a
 * list. No resource gives an empty list.
 */
package co.galvania.android.core.dashboard.menu

import android.content.Context
import androidx.annotation.StringRes

data class MenuListItemKeyword @JvmOverloads constructor(@StringRes val res: Int?,
                                                         val splitParameter: String = ";;") {
  fun parseKeywords(context: Context): List<String> =

      if (res != null) {
        // For example, "alpha;;beta" yields ["alpha", "beta"].
        context.getString(res)
            .split(splitParameter)
      } else {
        listOf()
      }
}
