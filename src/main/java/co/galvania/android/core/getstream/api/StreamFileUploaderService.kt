/*
 * Uploads a file from an InputStream as a multipart request through a Retrofit API built on the
 * given OkHttp client, and emits the file value from the response as a String. sendFile reads the
 * whole stream first, adds an /image or /file suffix to the channel URL based on the MIME type,
 * and wraps the call in ApiUtils.addApiLogic under a name built from the file name. A new Retrofit
 * API is built on each call to retroFitApi.
 */
package co.galvania.android.core.getstream.api

import co.galvania.android.core.api.ApiUtils
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class StreamFileUploaderService(private val httpClient: OkHttpClient) {
    companion object {
        private const val API_NAME_SEND_FILE = "send_file"
    }

    private fun retroFitApi(): RetrofitCdnApi = Retrofit.Builder()
        .client(httpClient)
        .baseUrl("https://chat-us-east-1.stream-io-api.com")
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RetrofitCdnApi::class.java)

    fun sendFile(
        channelUrl: String,
        token: String,
        apiKey: String,
        userId: String,
        mimeType: String,
        fileName: String,
        inputStream: InputStream
    ): Observable<String> {
        // The whole stream is read into a byte array as soon as sendFile is called, before
        // anything subscribes to the returned Observable.
        val multipartBody = MultipartBody.Part.createFormData(
            "file",
            fileName,
            RequestBody.create(MediaType.parse(mimeType), inputStream.readBytes())
        )

        // For example, "photo.jpg" gives "send_file:photo.jpg", which serves as both the request
        // name and the logged call name.
        val apiName = "$API_NAME_SEND_FILE:$fileName"

        // The prefix check is case-sensitive: "image/png" selects "/image", while
        // "application/pdf" selects "/file".
        val mediaType = if (mimeType.startsWith("image")) {
            "/image"
        } else {
            "/file"
        }

        // Results are delivered on the IO scheduler and mapped to the response's file field.
        return ApiUtils.addApiLogic(
            observable = retroFitApi().sendFile(
                channelUrl = channelUrl + mediaType,
                token = token,
                file = multipartBody,
                userId = userId,
                apiKey = apiKey,
                name = apiName
            ),
            apiCallName = apiName
        ).observeOn(Schedulers.io()).map { it.file }
    }
}
