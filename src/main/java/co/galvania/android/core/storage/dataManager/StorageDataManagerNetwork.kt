/*
 * Declares the GET calls that fetch storage file and media records from a full URL. Each call's
 * name defaults to a constant equal to the tag StorageDataManager passes to addApiLogic.
 */
package co.galvania.android.core.storage.dataManager

import co.galvania.android.core.media.File
import co.galvania.android.core.media.Media
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Url

interface StorageDataManagerNetwork {

    companion object {
        const val NAME_GET_STORAGE_FILE = "get_storage_file"
        const val NAME_GET_STORAGE_MEDIA = "get_storage_media"
    }

    @GET
    fun getStorageFile(@Url url: String, @Name name: String = NAME_GET_STORAGE_FILE): Observable<File>

    @GET
    fun getStorageMedia(@Url url: String, @Name name: String = NAME_GET_STORAGE_MEDIA): Observable<Media>
}
