/*
 * Shows an avatar picture: a styled placeholder image sits under an online image loaded by
 * MediaImageView. Each bind cancels any pending media lookup, bumps a generation counter and
 * resets both images to visible, and then the source picks the path. A media URI is resolved to a
 * signed URL on an IO thread and loaded on the main thread. A null or empty image URI hides the
 * online image, and any other URI is loaded directly. Load callbacks compare the generation they
 * captured, so results for an earlier model are ignored.
 */
package co.galvania.android.core.components.list.avatar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.MaskableLayout
import co.galvania.android.core.components.list.avatar.model.AvatarImageModel
import co.galvania.android.core.storage.dataManager.StorageDataManagerNetwork
import co.galvania.android.core.view.ImageView.applyStyle
import com.obravia.android.spencer.core.view.MediaImageView
import com.squareup.picasso.Callback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * <h1>AvatarImageView</h1>
 *
 * <p>Will display an image</p>
 */
class AvatarImageView : MaskableLayout, IBindableView<AvatarImageModel>, KoinComponent {
    /**
     * Resolved through Koin on first access.
     */
    private val storageDataManagerNetwork by inject<StorageDataManagerNetwork>()
    private var mediaDisposable: Disposable? = null
    /**
     * Incremented on every bind. loadImage captures it, so callbacks from a load started for a
     * previous model are dropped.
     */
    private var bindGeneration = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(model: AvatarImageModel) {
        // Disposing stops a lookup still running for the previous model from loading its URL into
        // this view.
        mediaDisposable?.dispose()
        mediaDisposable = null
        bindGeneration++
        this.visibility = View.VISIBLE
        findViewById<MediaImageView>(R.id.img_avatar_online).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.img_avatar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_avatar).applyStyle(model.source.imageViewStyle)

        when {
            model.source.mediaUri != null && storageDataManagerNetwork != null -> {
                mediaDisposable = storageDataManagerNetwork.getStorageMedia(model.source.mediaUri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { loadImage(it.signed_url) }
                    .onErrorResumeNext { t: Throwable ->
                        ServiceProvider.get(LoggingService::class.java).log(this, t)
                        Observable.empty<Unit>()
                    }
                    .subscribe({

                    }, { t ->
                        ServiceProvider.get(LoggingService::class.java).log(this, t)
                    }, {

                    })
            }
            model.source.imageUri.isNullOrEmpty() -> {
                findViewById<MediaImageView>(R.id.img_avatar_online).visibility = View.GONE
            }
            else -> {
                loadImage(model.source.imageUri)
            }
        }
    }

    private fun loadImage(imageUrl: String) {
        val generation = bindGeneration
        findViewById<MediaImageView>(R.id.img_avatar_online).loadImage(imageUrl, object : Callback {
            // On success the online image covers the placeholder, so the placeholder is hidden. On
            // error the online image is hidden and the placeholder stays.
            override fun onSuccess() {
                if (generation != bindGeneration) return
                findViewById<ImageView>(R.id.img_avatar).visibility = View.GONE
            }

            override fun onError(e: Exception) {
                if (generation != bindGeneration) return
                findViewById<MediaImageView>(R.id.img_avatar_online).visibility = View.GONE
            }
        }, "")
    }
}
