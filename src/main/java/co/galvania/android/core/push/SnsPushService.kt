/*
 * Manages Amazon SNS push endpoints for this device by creating, reading, updating and deleting
 * them under one platform application. Each method builds its request right away but returns an
 * Observable that sends it only when subscribed, on the io scheduler. The platform application ARN
 * and the custom user data both come from the config, and the client gets its credentials from a
 * Cognito identity pool in EU_WEST_1.
 */
package co.galvania.android.core.push

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.utils.crypto.SHA1

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult
import com.amazonaws.services.sns.model.DeleteEndpointRequest
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest
import com.amazonaws.services.sns.model.GetEndpointAttributesResult
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest
import com.obravia.android.spencer.core.config.SpencerConfig

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class SnsPushService(private val appContext: Context,
                     val spencerConfig: SpencerConfig,
                     val versionName: String) {

    /**
     * Built on first use by joining the prefix, "GCM" and the application id with slashes, so a
     * prefix P and an id A give "P/GCM/A". The id depends on the environment parsed from the
     * context.
     */
    private val deviceEndpointArn by lazy {
        arrayOf(
                spencerConfig.pushNotifications.arnPrefix,
                "GCM",
                spencerConfig.pushNotifications.getSnsApplicationId(SpencerConfig.parseEnvironment(appContext))
        )
                .joinToString(separator = "/")
    }

    /**
     * Created together with the service. Its region is set on the client as well, because the
     * provider's region only covers the Cognito identity pool.
     */
    private val amazonSnsClient = AmazonSNSClient(
            CognitoCachingCredentialsProvider(
                    appContext,
                    spencerConfig.pushNotifications.cognitoIdenityPoolId,
                    Regions.EU_WEST_1
            ),
            ClientConfiguration()).apply {
        setRegion(Region.getRegion(Regions.EU_WEST_1))
    }

    fun createPlatformEndpoint(spencerUUID: String, gcmToken: String): Observable<CreatePlatformEndpointResult> {
        val customData = generateCustomData(spencerUUID)

        val platformEndpointRequest = CreatePlatformEndpointRequest()
                .withCustomUserData(customData)
                .withToken(gcmToken)
                .withPlatformApplicationArn(deviceEndpointArn)

        ServiceProvider.get(LoggingService::class.java).log(this, "Creating new SNS endpoint")

        // The request is sent only at subscription. An exception from the SNS call reaches the
        // subscriber as onError rather than being thrown.
        return Observable.defer {
            try {
                Observable.just(amazonSnsClient.createPlatformEndpoint(platformEndpointRequest))
            } catch (e: Exception) {
                Observable.error<CreatePlatformEndpointResult>(e)
            }
        }.subscribeOn(Schedulers.io())
    }

    // Format: platform/version/salted hash of the user id
    private fun generateCustomData(spencerUUID: String): String {
        // The salt goes before the user id before hashing, so SNS gets only the hash and not the
        // raw id. For example, version 2.1 gives "android/2.1/<hash>".
        return arrayOf("android", versionName, SHA1.sha1(spencerConfig.analytics.userSalt + spencerUUID))
                .joinToString(separator = "/")
    }

    fun getEndpointAttributes(endpointArn: String): Observable<GetEndpointAttributesResult> {
        val request = GetEndpointAttributesRequest().withEndpointArn(endpointArn)
        ServiceProvider.get(LoggingService::class.java).log(this, "Request get SNS attributes")

        // Nothing is sent until subscription, and a failure reaches the subscriber as onError.
        return Observable
                .defer { Observable.just(amazonSnsClient.getEndpointAttributes(request)) }
                .subscribeOn(Schedulers.io())
    }

    fun updateEndpointAttributes(endpointArn: String, spencerUUID: String, gcmToken: String): Observable<Boolean> {
        val customData = generateCustomData(spencerUUID)

        // Enabled is set back to true so that an endpoint SNS has disabled, for example after its
        // token became invalid, works again with the new token.
        val attributeMap = mutableMapOf(
                "Enabled" to "true",
                "Token" to gcmToken,
                "CustomUserData" to customData)

        val request = SetEndpointAttributesRequest().withEndpointArn(endpointArn).withAttributes(attributeMap)
        ServiceProvider.get(LoggingService::class.java).log(this, "Updating sns endpoint with $attributeMap")

        return Observable
                .defer {
                    amazonSnsClient.setEndpointAttributes(request)
                    // The call's result is ignored, so success always emits true and a failure
                    // arrives as onError, never as false.
                    Observable.just(Unit).map { true }
                }
                .subscribeOn(Schedulers.io())
    }

    fun deleteEndpointArn(arn: String): Observable<Unit> {
        val deleteEndPointRequest = DeleteEndpointRequest().apply { endpointArn = arn }
        return Observable
                .defer {
                    // The deletion runs only at subscription and emits a single Unit once SNS
                    // returns.
                    amazonSnsClient.deleteEndpoint(deleteEndPointRequest)
                    Observable.just(Unit)
                }
                .subscribeOn(Schedulers.io())
    }
}
