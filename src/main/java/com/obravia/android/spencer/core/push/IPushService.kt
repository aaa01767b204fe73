/*
 * Declares the push backend contract that PushManager calls: registering the device, fetching
 * categories and subscriptions, toggling a category, and storing the endpoint ARN and last
 * submitted register body. Network calls return RxJava Observable, Single or Completable types,
 * while the storage accessors are synchronous.
 */
package com.obravia.android.spencer.core.push

import android.content.SharedPreferences

import com.obravia.android.spencer.core.push.api.request.PushRegisterBody
import com.obravia.android.spencer.core.push.model.PushCategory
import com.obravia.android.spencer.core.push.model.PushSubscription

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.Response

interface IPushService {

    /**
     * Emits the raw Retrofit response, so an HTTP error status arrives as a response value rather
     * than only as an error signal.
     */
    fun updateNotification(pushCategory: PushCategory, enableState: Boolean): Observable<Response<Void>>
    fun saveEndpointARN(arn: String?)
    fun requestRegister(): Observable<PushRegisterBody>
    fun fetchPushSubscriptions(): Observable<PushSubscription>
    fun fetchCategories(): Single<List<PushCategory>>
    fun fetchCategoriesWithoutState(): Observable<PushCategory>
    fun savedEndpointARN(): String?
    fun savedBase64EncodedArn(): String?
    fun generateArn(gcmToken: String, attempt: Int = 0): Observable<String>
    fun saveLastSubmittedPushConfig(body: PushRegisterBody)
    fun lastSubmittedPushConfig(): PushRegisterBody?
    fun updateToken(): Completable
    fun onTokenRefresh()
    fun cleanup()
    fun pushSharedPrefs(): SharedPreferences
}
