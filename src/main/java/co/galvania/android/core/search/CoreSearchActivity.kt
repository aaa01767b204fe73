/*
 * A search screen with no history initiator and no search model. The companion builds its launch
 * intent, and onCreate calls focusKeySearch once the base setup has run.
 */
package co.galvania.android.core.search

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * A core search view.
 *
 * @see SearchActivity
 */
class CoreSearchActivity : SearchActivity() {

    companion object IntentFactory {

        /**
         * Creates and returns an [Intent] to start [CoreSearchActivity].
         */
        fun create(context: Context): Intent = Intent(context, CoreSearchActivity::class.java)

    }

    override val historyInitiator: String?
        get() = null

    override val searchModel: String?
        get() = null

    override fun getScreenName(): String =
        "screen_core_search"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called after super.onCreate, because Android requires the base onCreate to run first.
        focusKeySearch()
    }
}
