/*
 * Supplies a pager with one PermissionIntakeFragment per entry in permissions, built from its
 * index alone, so the fragment receives a position rather than the permission object.
 */
package co.galvania.android.core.permission.intake

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import co.galvania.android.core.permission.module.IModulePermission

class PermissionIntakeFragmentAdapter(
    val permissions: List<IModulePermission>,
    fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment =
        when (position) {
            else -> PermissionIntakeFragment.createInstance(position)
        }

    /**
     * Page count follows the list size, so an empty list gives a pager with no pages.
     */
    override fun getCount(): Int = permissions.size
}
