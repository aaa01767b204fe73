/*
 * Retrofit API for the document library: one call loads a node by its id, and another fetches a
 * file from a URL the caller passes in.
 */
package co.galvania.rn.documentlibrary.api

import co.galvania.android.core.media.File
import co.galvania.rn.documentlibrary.search.model.DocumentNode
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Url

interface IDocumentLibraryService {
    @GET("/api/document-library/node/{nodeId}")
    fun getNode(@Path("nodeId") nodeId: String, @Name name: String): Observable<DocumentNode>

    @GET
    fun getFile(@Url url: String, @Name name: String): Observable<File>
}
