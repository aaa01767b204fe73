/*
 * Turns a handler that returns a Retrofit response Observable into a Picasso Downloader. It blocks
 * until the first response arrives and rebuilds it as an OkHttp response for Picasso.
 */
package co.galvania.android.core.spencerpicasso

import com.squareup.picasso.Downloader
import io.reactivex.Observable
import java.io.IOException
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Response

class SpencerPicassoDownloader(private var downloadHandler: ((String) -> Observable<Response<ResponseBody>>)?) : Downloader {

    override fun load(request: Request): okhttp3.Response {
        // Once shutdown has cleared the handler, control skips to the IOException below.
        downloadHandler?.let { handler ->
            handler.invoke(request.url().uri().toString())?.let { responseObservable ->
                responseObservable.blockingFirst()?.let { response ->
                    if (response.code() < 300) {
                        return okhttp3.Response.Builder()
                                .headers(response.headers())
                                .code(response.code())
                                .protocol(response.raw().protocol())
                                .request(request)
                                .message(response.message())
                                .body(response.body())
                                .build()
                    } else {
                        throw Exception("${response.code()} ${response.message()}")
                    }
                }
            }
        }

        throw IOException("Picasso downloader is in shutdown")
    }

    override fun shutdown() {
        // After this, every later load fails with the shutdown IOException.
        downloadHandler = null
    }

}
