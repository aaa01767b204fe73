/*
 * Declares the Retrofit endpoints for absence periods, absence types and type groups, balances,
 * absence rights, time accounts and approvals, each returning an RxJava Observable. List calls
 * return the generic ApiResponse, while detail calls parse into typed responses. Several details
 * can be fetched either by ids or through an absolute-URL variant that follows a full link via
 * @Url. The DELETE and PUT calls return Response wrappers so callers can read the HTTP status, and
 * every call also takes a token annotated with @Name.
 */
package co.galvania.android.absence.api

import co.galvania.android.absence.api.request.PostAbsencePeriodBody
import co.galvania.android.absence.api.requestv2.AbsencePeriodPutBody
import co.galvania.android.absence.api.requestv2.ApprovalPutBody
import co.galvania.android.absence.api.responsev2.AbsencePeriodDetailApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceRightBalanceApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceRightDetailApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceTimeAccountApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceTypeBalanceApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceTypeDetailApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceTypeGroupBalanceApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceTypeGroupDetailApiResponse
import co.galvania.android.absence.api.responsev2.ApiApprovalModel
import co.galvania.android.absence.approval.api.ApiAbsencePeriod
import co.galvania.android.absence.approval.api.ApproveRejectApiResponse
import co.galvania.android.core.api.data.ApiResponse

import io.reactivex.Observable

import org.joda.time.DateTime

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit builds the implementation via Retrofit.create; an RxJava 2 call adapter factory must be
 * registered for the Observable return types, and each HTTP call is made when its Observable is
 * subscribed.
 */
interface IAbsenceApiServiceV2 {
    @GET("/api/users/{spencerUuid}/absences/absence-periods")
    fun getUserAbsencePeriods(@Path("spencerUuid") spencerUuid: String,
                              @Query("filter") fromPeriod: String?,
                              @Query("absence-type-group") absenceTypeGroup: String?,
                              @Name token: String): Observable<ApiResponse>

    @GET
    fun getUserAbsencePeriodDetailForAbsoluteUrl(@Url url: String,
                                                 @Name token: String): Observable<AbsencePeriodDetailApiResponse>

    /**
     * Response<Void> drops any body and exposes the status code, so success must be checked on the
     * Response rather than by waiting for the stream to error.
     */
    @DELETE("/api/users/{spencerUuid}/absences/absence-periods/{absencePeriodId}")
    fun deleteAbsencePeriodRequest(@Path("spencerUuid") spencerUuid: String,
                                   @Path("absencePeriodId") absencePeriodId: String,
                                   @Name token: String): Observable<Response<Void>>

    /**
     * Both path values are URL-encoded by Retrofit before being substituted into the template.
     */
    @PUT("/api/users/{spencerUuid}/absences/absence-periods/{absencePeriodId}")
    fun putAbsencePeriodRequest(@Path("spencerUuid") spencerUuid: String,
                                @Path("absencePeriodId") absencePeriodId: String,
                                @Body absencePeriod: AbsencePeriodPutBody,
                                @Name token: String): Observable<Response<Void>>

    /**
     * The body is the inner ApiPostPeriod itself, not the PostAbsencePeriodBody wrapper;
     * simulation is always sent, as "true" or "false", and the answer is parsed as a period detail
     * in both cases.
     */
    @POST("/api/users/{spencerUuid}/absences/absence-periods")
    fun postAbsencePeriodRequest(@Path("spencerUuid") spencerUuid: String,
                                 @Body absencePeriod: PostAbsencePeriodBody.ApiPostPeriod,
                                 @Query("simulation") simulation: Boolean,
                                 @Name token: String): Observable<AbsencePeriodDetailApiResponse>

    /**
     * Unlike the user-scoped calls, this one has no spencerUuid segment and lists every type
     * group.
     */
    @GET("/api/absences/absence-type-groups")
    fun getAllAbsenceTypeGroups(@Name token: String): Observable<ApiResponse>

    @GET("/api/users/{spencerUuid}/absences/absence-types")
    fun getUserAbsenceTypes(@Path("spencerUuid") spencerUuid: String,
                            @Name token: String): Observable<ApiResponse>

    @GET("/api/absences/absence-types/{absenceTypeId}")
    fun getAbsenceTypeDetail(@Path("absenceTypeId") absenceTypeId: String,
                             @Name token: String): Observable<AbsenceTypeDetailApiResponse>

    @GET
    fun getAbsenceTypeDetailForAbsoluteUrl(@Url url: String,
                                           @Name token: String): Observable<AbsenceTypeDetailApiResponse>

    @GET("/api/absences/absence-type-groups/{absenceTypeGroupId}")
    fun getAbsenceTypeGroupDetail(@Path("absenceTypeGroupId") absenceTypeGroupId: String,
                                  @Name token: String): Observable<AbsenceTypeGroupDetailApiResponse>

    @GET
    fun getAbsenceTypeGroupDetailForAbsoluteUrl(@Url url: String,
                                                @Name token: String): Observable<AbsenceTypeGroupDetailApiResponse>

    /**
     * date is turned into a string by the Retrofit instance's converters; null drops it from the
     * query.
     */
    @GET("/api/users/{spencerUuid}/absences/absence-type-groups/{absenceTypeGroupId}/balance")
    fun getAbsenceTypeGroupBalance(@Path("spencerUuid") spencerUuid: String,
                                   @Path("absenceTypeGroupId") absenceTypeGroupId: String,
                                   @Query("date") date: DateTime?,
                                   @Name token: String): Observable<AbsenceTypeGroupBalanceApiResponse>

    @GET("api/users/{spencerUuid}/absences/absence-types/{absenceTypeId}/balance")
    fun getUserAbsenceTypeBalance(@Path("spencerUuid") spencerUuid: String,
                                  @Path("absenceTypeId") absenceTypeId: String,
                                  @Name token: String): Observable<AbsenceTypeBalanceApiResponse>

    /**
     * The default null on date lets Kotlin callers omit it and get a request without the date
     * parameter.
     */
    @GET("/api/users/{spencerUuid}/absences/absence-rights/{absenceRightId}/balance")
    fun getUserAbsenceRightBalance(@Path("spencerUuid") spencerUuid: String,
                                   @Path("absenceRightId") absenceRightId: String,
                                   @Query ("date") date: DateTime? = null,
                                   @Name token: String): Observable<AbsenceRightBalanceApiResponse>

    /**
     * Lists rights within one type group; a single right is then read with
     * getUserAbsenceRightDetail, which needs the same group id plus the right id.
     */
    @GET("/api/users/{spencerUuid}/absences/absence-type-groups/{absenceTypeGroupId}/absence-rights")
    fun getUserAbsenceRights(@Path("spencerUuid") spencerUuid: String,
                             @Path("absenceTypeGroupId") absenceTypeGroupId: String,
                             @Name token: String): Observable<ApiResponse>

    @GET("/api/users/{spencerUuid}/absences/absence-type-groups/{absenceTypeGroupId}/absence-rights/{absenceRightId}")
    fun getUserAbsenceRightDetail(@Path("spencerUuid") spencerUuid: String,
                                  @Path("absenceTypeGroupId") absenceTypeGroupId: String,
                                  @Path("absenceRightId") absenceRightId: String,
                                  @Name token: String): Observable<AbsenceRightDetailApiResponse>

    @GET
    fun getUserAbsenceRightDetailForAbsoluteUrl(@Url url: String,
                                                @Name token: String): Observable<AbsenceRightDetailApiResponse>

    /**
     * Time accounts are keyed by absence type, not by type group; the same response type is reused
     * by the absolute-URL call below.
     */
    @GET("/api/users/{spencerUuid}/absences/absence-types/{absenceTypeId}/time-accounts")
    fun getUserTimeAccounts(@Path("spencerUuid") spencerUuid: String,
                            @Path("absenceTypeId") absenceTypeId: String,
                            @Name token: String): Observable<AbsenceTimeAccountApiResponse>

    @GET
    fun getUserTimeAccountDetailForAbsoluteUrl(@Url url: String,
                                               @Name token: String): Observable<AbsenceTimeAccountApiResponse>

    /**
     * Unlike the other absolute-URL calls, this parses into ApiAbsencePeriod from the approval
     * package instead of the period detail response.
     */
    @GET
    fun getUserApprovalAbsencePeriodDetailForAbsoluteUrl(@Url url: String,
                                                         @Name token: String): Observable<ApiAbsencePeriod>

    /**
     * approvalType is a path segment, so one call serves each approval kind; putAbsenceApproval
     * takes the same segment plus the approval id.
     */
    @GET("/api/users/{spencerUuid}/approvals/{approvalType}")
    fun getAbsenceApprovals(@Path("spencerUuid") spencerUuid: String,
                            @Path("approvalType") approvalType: String,
                            @Name token: String): Observable<ApiResponse>

    /**
     * Despite the name, this takes only a full URL, so the approval is addressed by a link rather
     * than by ids.
     */
    @GET
    fun getAbsenceApprovalDetail(@Url url: String,
                                 @Name token: String): Observable<ApiApprovalModel>

    /**
     * Response<ApproveRejectApiResponse> keeps both the status code and the parsed body, so a
     * non-2xx answer arrives as a value instead of an error.
     */
    @PUT("/api/users/{spencerUuid}/approvals/{approvalType}/{approvalId}")
    fun putAbsenceApproval(@Path("spencerUuid") spencerUuid: String,
                           @Path("approvalType") approvalType: String,
                           @Path("approvalId") approvalId: String,
                           @Body body: ApprovalPutBody,
                           @Name token: String): Observable<Response<ApproveRejectApiResponse>>
}
