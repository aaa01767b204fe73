/*
 * Shows one permission from the intake pager: its icon, title, description and button text, plus a
 * screen analytics event. The page index travels in the fragment arguments. On view creation the
 * permission is fetched from the host activity by that index, and the buttons hand it back to the
 * same activity to request or skip it. If the host is another activity or the index is out of
 * range, the page stays unfilled and both buttons do nothing.
 */
package co.galvania.android.core.permission.intake

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.permission.module.IModulePermission
import org.koin.android.ext.android.inject

/**
 *  Instance used during the permission intake
 */
class PermissionIntakeFragment : CoreFragment(R.layout.permission_intake_fragment) {

    companion object {
        const val KEY_PERMISSION_INDEX = "permissionIndex"

        /**
         * The stored index is the only state kept across recreation; the permission itself is
         * looked up again in each onViewCreated.
         */
        fun createInstance(pos: Int) : PermissionIntakeFragment {
            val f = PermissionIntakeFragment()
            f.arguments = Bundle()
            f.arguments!!.putInt(KEY_PERMISSION_INDEX, pos)
            return f
        }
    }

    val spencerCoreAnalytics : SpencerCoreAnalytics by inject()

    private var permission : IModulePermission? = null

    override fun getScreenName(): String {
        // A null permission gives the literal suffix null.
        return "screen_intake_${permission?.permissionId}"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The permission is loaded first so the screen event and the listeners can see it.
        loadData()

        permission?.let {
            // Fine location gets the location screen event; any other permission is tracked as the
            // push screen.
            if (it.permissionId == Manifest.permission.ACCESS_FINE_LOCATION) {
                spencerCoreAnalytics.spencerIntakeAnalytics.trackScreenPermissionLocation()
            } else {
                spencerCoreAnalytics.spencerIntakeAnalytics.trackScreenPermissionPush()
            }
        }

        loadListeners()
    }

    private fun loadData() {
        permission = fetchPermission()
        permission?.let { loadPermission(it) }
    }

    private fun loadListeners() {
        view!!.findViewById<NoveButton>(R.id.btn_turn_on_permission).setOnClickListener {
            permission?.let {
                (activity as? PermissionIntakeActivity)?.turnOnPermission(it)
            }
        }
        view!!.findViewById<NoveTextView>(R.id.btn_cancel).setOnClickListener {
            permission?.let {
                (activity as? PermissionIntakeActivity)?.skipPermission(it)
            }
        }
    }

    private fun loadPermission(permission: IModulePermission) {
        view!!.findViewById<ImageView>(R.id.img_permission_icon).setImageResource(permission.iconResourceId)
        view!!.findViewById<NoveTextView>(R.id.txt_title).text = view!!.findViewById<NoveTextView>(R.id.txt_title).context.getString(permission.titleResourceId)
        view!!.findViewById<NoveTextView>(R.id.txt_description).text = view!!.findViewById<NoveTextView>(R.id.txt_description).context.getString(permission.descriptionResourceId)
        view!!.findViewById<NoveButton>(R.id.btn_turn_on_permission).text = view!!.findViewById<NoveButton>(R.id.btn_turn_on_permission).context.getString(permission.turnOnResourceId)
    }

    private fun fetchPermission() : IModulePermission? {
        val parent = activity
        // Returns null when hosted elsewhere; arguments!! needs an instance made by
        // createInstance.
        if (parent == null || parent !is PermissionIntakeActivity) return null
        return parent.getPermissionForIndex(arguments!!.getInt(KEY_PERMISSION_INDEX))
    }
}
