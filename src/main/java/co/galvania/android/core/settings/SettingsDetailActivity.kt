/*
 * Shows the settings components one enabled module supplies for one settings section. The
 * launching Intent from create carries a title resource and a module name. Each onStart shows the
 * title, rebuilds the adapter and calls loadList. loadList keeps the module's configs whose title
 * matches, merges their component streams and gives the collected components to the adapter only
 * once every stream completes. A failure shows an error view whose retry calls loadList again.
 */
package co.galvania.android.core.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.rx.bindOnLifecycle

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.settings_detail_activity.*

import org.koin.android.ext.android.inject

class SettingsDetailActivity : CoreActivity() {

    /**
     * Recreated on every onStart by initRecyclerView.
     */
    private lateinit var adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel>
    val title: Int by lazy {
        // Defaults to -1 when the extra is absent; the value is displayed and also compared
        // against each SettingConfig.title.
        intent.getIntExtra(KEY_TITLE, -1)
    }

    companion object IntentFactory {
        const val KEY_TITLE = "KEY_TITLE"
        const val KEY_MODULE_NAME = "KEY_MODULE_NAME"

        /**
         * titleResId must equal a SettingConfig.title of the module named moduleName, or loadList
         * has nothing to show.
         */
        fun create(context: Context, titleResId: Int, moduleName: String): Intent =
            Intent(context, SettingsDetailActivity::class.java)
                .putExtra(KEY_TITLE, titleResId)
                .putExtra(KEY_MODULE_NAME, moduleName)
    }

    val moduleManager by inject<ModuleManager>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_detail_activity)
    }

    override fun onStart() {
        super.onStart()
        txt_title.text = getString(title)
        initRecyclerView()
        loadList()
    }

    private fun initRecyclerView() {
        adapter = MultiTypeBindableRecyclerViewAdapter(
            this,
            ComponentLibrary.allTypes,
            null
        )
        lin_items.adapter = adapter
        lin_items.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    override fun getScreenName(): String = "screen_settings_detail"

    fun loadList() {
        // Local buffer, so a retry starts empty instead of appending to earlier results.
        val array = ArrayList<ComponentModel>()
        // Takes the first enabled module whose name equals the extra; if none matches, the stream
        // below is empty and completes at once with an empty list.
        val module = moduleManager.enabledModules.find {
            it.moduleName == intent.getStringExtra(KEY_MODULE_NAME)
        }


        // On a screen titled A, configs titled A, B and A pass two configs, and flatMap merges
        // their components, possibly interleaved if they emit asynchronously.
        Observable.fromIterable(module?.getSettingsConfig() ?: emptyList())
            .bindOnLifecycle(this)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                error_view.visibility = View.GONE
                showLoadingView(loading_view, true)
            }
            .filter { title == it.title }
            .flatMap { it.componentObservable }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // Runs after either completion or error, so loading is hidden in both cases.
                showLoadingView(loading_view, false)
            }
            .subscribe({
                array.add(it)
            }, { error ->
                showErrorView(
                    error_view,
                    ErrorResolver.resolveError(this, ApiException.fromThrowable(error)),
                    getString(R.string.core_general_retry),
                    View.OnClickListener { loadList() }
                )

                ServiceProvider.get(LoggingService::class.java).log(this, error)
            }, {
                // An error skips this, so the adapter keeps whatever collection it already had.
                adapter.collection = array
                adapter.notifyDataSetChanged()
            })
    }
}
