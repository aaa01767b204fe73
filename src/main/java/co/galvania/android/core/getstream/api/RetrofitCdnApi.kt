/*
 * Declares a Retrofit multipart upload that posts one file part to a URL the caller supplies,
 * sending the token as the Authorization header and the user id and API key as query parameters.
 */
package co.galvania.android.core.getstream.api

import co.galvania.android.core.getstream.models.UploadFileResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.Name
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface RetrofitCdnApi {
    @Multipart
    @Headers(
        "stream-auth-type: jwt",
        "Accept: application/json, text/plain, */*",
        "x-stream-client: stream-chat-react-native-ios-3.6.7"
    )
    @POST
    fun sendFile(
        @Url channelUrl: String,
        @Header("Authorization") token: String,
        @Part file: MultipartBody.Part,
        @Query("user_id") userId: String,
        @Query("api_key") apiKey: String,
        @Name name: String
    ): Observable<UploadFileResponse>
}
