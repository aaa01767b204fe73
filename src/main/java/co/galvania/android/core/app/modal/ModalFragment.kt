package co.galvania.android.core.app.modal

import co.galvania.android.core.app.CoreFragment

/**
 * Base class to use for all modal fragments.
 */
abstract class ModalFragment (private val layout: Int? = null) : CoreFragment(layout) {

    fun getModalActivity(): ModalActivity? {
        // Null when the host is not a ModalActivity or the fragment is detached.
        return activity as? ModalActivity
    }

    /**
     * The default false lets ModalActivity pop its back stack.
     */
    open fun onBackPressed(): Boolean {
        return false
    }
}
