/*
 * Binds one menu entry to clicks: every click on the view it is set on opens that entry through
 * the dashboard activity.
 */
package co.galvania.android.core.dashboard

import android.view.View
import co.galvania.android.core.dashboard.menu.MenuListItem

internal class MenuItemClickListener(
  private val menuListItem: MenuListItem,
  private val activity: NativeDashboardActivity
) : View.OnClickListener {
  override fun onClick(view: View) {
    activity.openMenuItem(menuListItem)
  }
}
