/*
 * Hosts modal screens in one content container, swapping ModalFragment instances in and out and
 * keeping the toolbar in step with the fragment back stack. onCreate applies the modal theme,
 * inflates the layout, wires the listeners and then syncs the navigation icon once for the current
 * stack state. Toolbar navigation and the back key pop the stack, while the close button asks
 * subclasses through shouldShowDiscardDialog whether to confirm before finishing. The title,
 * toolbar and close-button setters look up views from the same layout, so they need setContentView
 * to have run first.
 */
package co.galvania.android.core.app.modal

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.dialog.BasicDialogFragment
import com.obravia.android.spencer.core.view.SpencerToolbar

/**
 * Base class to use for all modal activities.
 */
abstract class ModalActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the modal style is in place before the window
        // and views are created.
        setTheme(R.style.AppTheme_Modal)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.modal_activity)

        loadListeners()
        // The back stack listener only fires on later changes, so the icon is set here once for
        // the state the activity starts in.
        onBackStackUpdated()
    }

    private fun loadListeners() {
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                onBackStackUpdated()
            }
        });

        // The icon is only shown while the stack has entries, and each tap pops one entry.
        findViewById<SpencerToolbar>(R.id.toolbar).setNavigationOnClickListener {
            supportFragmentManager.popBackStack()
        }

        findViewById<ImageView>(R.id.btn_close).let { btn ->
            btn.onClick {
                onCloseRequests()
            }
        }
    }

    /**
     * Returning true makes the close button show a Cancel/OK confirmation, and false finishes the
     * activity at once.
     */
    abstract fun shouldShowDiscardDialog(): Boolean

    private fun onCloseRequests() {
        if (shouldShowDiscardDialog()) {
            val dialog = BasicDialogFragment.getInstance(
                context = this,
                title = R.string.core_general_alert_action_discard_title,
                description = R.string.core_general_alert_action_discard_body,
                btnLeftTextResourceId = R.string.core_general_cancel,
                btnRightTextResourceId = R.string.core_general_ok)

            // Cancel only dismisses the dialog and keeps the activity open, while OK finishes it.
            dialog.btnLeftListener = View.OnClickListener {
                dialog.dismiss()
            }
            dialog.btnRightListener = View.OnClickListener {
                finish()
            }
            dialog.show(supportFragmentManager, "dialog")
        } else {
            finish()
        }
    }

    /**
     * The fragment's simple class name is used both as its tag and as the back stack entry name.
     * With addToBackStack false, back cannot return to the replaced fragment.
     */
    fun replaceFragment(newFragment: ModalFragment, addToBackStack: Boolean) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.frm_content, newFragment, newFragment.javaClass.simpleName).apply {
                    if (addToBackStack) {
                        addToBackStack(newFragment.javaClass.simpleName)
                    }
                }
                .commit()
    }



    private fun onBackStackUpdated() {
        // With one or more entries a tinted arrow is shown, and with zero the icon is removed.
        if (supportFragmentManager.backStackEntryCount > 0) {
            findViewById<SpencerToolbar>(R.id.toolbar).let { toolbar ->
                toolbar.navigationIcon = getDrawable(R.drawable.ico_arrow)
                toolbar.navigationIcon?.setTint(getSupportColor(R.color.icons))
            }
        } else {
            findViewById<SpencerToolbar>(R.id.toolbar).let { toolbar ->
                toolbar.navigationIcon = null
            }
        }
    }

    /**
     * Gets the current fragment of the fragment container
     */
    fun getCurrentFragment() : Fragment {
        // Throws if the container holds no fragment, so call it only after a fragment has been
        // added.
        return supportFragmentManager.findFragmentById(R.id.frm_content)!!
    }

    override fun onBackPressed() {
        val fragment = getCurrentFragment() as? ModalFragment
        // A non-ModalFragment gives null, which counts like false as unhandled. Then, with a count
        // of 2 for example, one entry is popped and the activity stays open.
        if (fragment?.onBackPressed() != true) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack();
                return
            }
        }
        super.onBackPressed();
    }


    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)

        // A null title shows empty text.
        findViewById<NoveTextView>(R.id.txt_title).let { txtTitle ->
            txtTitle.text = title ?: ""
        }
    }

    fun setToolbarColor(color: Int) {
        // The argument is used as a resource id, not as a color value.
        findViewById<SpencerToolbar>(R.id.toolbar).setBackgroundResource(color)
    }

    fun hideCloseButton() {
        findViewById<ImageView>(R.id.btn_close).let { ivBtnClose ->
            ivBtnClose.visibility = View.GONE
        }
    }

    fun showCloseButton() {
        findViewById<ImageView>(R.id.btn_close).let { ivBtnClose ->
            ivBtnClose.visibility = View.VISIBLE
        }
    }

    override val useDefaultTracker: Boolean
        get() = false
}
