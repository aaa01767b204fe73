/*
 * Keeps the signed-in user's id, language and profile in encrypted preferences, restores them when
 * constructed, and hands them to the rest of the app. login stores the id and current language,
 * then requestUserInfo fetches the profile and saveUser persists it and notifies lifecycle
 * listeners; sync reuses that fetch to add or remove a default-site feed card. Every logout path
 * ends in completeLogout, which clears the authenticator, cookies, preferences and in-memory
 * fields before firing the logout event. The class also builds the profile edit form and uploads a
 * resized profile picture as a base64 JSON body streamed from a cache file.
 */
package com.obravia.android.spencer.core.user

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Base64
import android.util.Base64OutputStream
import android.webkit.CookieManager

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.utils.crypto.SHA1
import co.galvania.android.authentication.data.spencerstorage.SpencerSecureStorage
import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.hateoas.HateoasInliner
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.coreabstractions.StateAwareInstance
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.forms.FormsProvider
import co.galvania.android.core.forms.SpencerForm
import co.galvania.android.core.forms.api.ApiFormMethod
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.profile.DefaultSiteCard
import co.galvania.android.core.profile.DefaultSiteCardConfig
import co.galvania.android.core.profile.ProfileForm
import co.galvania.android.core.sites.model.Site
import co.galvania.android.core.storage.UserSettings
import co.galvania.android.core.user.detail.UserDetailsFABPlugin

import com.obravia.android.spencer.core.bus.GlobalBus
import com.obravia.android.spencer.core.bus.events.SessionExpiredEvent
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.user.api.IUserService
import com.obravia.android.spencer.core.user.api.ProgressRequestBody
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser

import io.reactivex.Observable

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Date

import okhttp3.MediaType
import okhttp3.RequestBody

import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response

/**
 * Constructor arguments are supplied by the caller, while the locale manager, feed service and
 * authenticator are injected lazily through Koin. The init block registers this instance for
 * foreground callbacks.
 */
class UserProvider(
    private val context: Context,
    private val spencerConfig: SpencerConfig,
    private val mIUserService: IUserService,
    private val lifeCycleManager: LifeCycleManager,
    private val formsProvider : FormsProvider,
    val userSettings: UserSettings,
    private val hateoasInliner: HateoasInliner,
    private val mKeyProvider: IKeyProvider
) : StateAwareInstance(), KoinComponent {
    /**
     * Lazy, so the first access in init opens the secure store, combined with the legacy private
     * preferences file of the same name read through the key provider.
     */
    private val mSharedPreferences by lazy { SpencerSecureStorage.init(context, KEY_PREFS_USER_INFO).withLegacy(SpencerSecureStorage.legacy(context.getSharedPreferences(KEY_PREFS_USER_INFO, Context.MODE_PRIVATE), mKeyProvider)) }
    private val localeManager: LocaleManager by inject()
    private val feedService: FeedService by inject()

    private val authenticator: Authenticator by inject()

    /**
     * Loaded from preferences in init with an empty-string default, and reset to empty strings by
     * completeLogout, so an empty value means nobody is logged in.
     */
    private var spencerUuid: String? = null
    private var spencerUser: SpencerUser? = null
    private var language: String? = null

    /**
     * True only while the server logout in invalidateTokensAndLogout is subscribed; it blocks a
     * second logout and lets onForeground finish the local cleanup.
     */
    private var logoutIsInProgress = false

    var userDetailsFabPlugin: UserDetailsFABPlugin? = null

    init {
        LifeCycleManager.ContextAware.registerListener(this)

        // A fresh install yields empty id and language, which makes isLoggedIn false.
        spencerUuid = mSharedPreferences.getString(KEY_UUID, "")
        language = mSharedPreferences.getString(KEY_LANGUAGE, "")

        val json = mSharedPreferences.getString(KEY_USERINFO_JSON, "")
        // The profile is parsed only when JSON was stored; a failed parse falls back to
        // SpencerUser.EMPTY, so the field is never left null after stored data exists.
        if(!TextUtils.isEmpty(json)) {
            spencerUser = GsonParser.singleton.parseFromJsonString(json, SpencerUser::class.java)
            if(spencerUser == null) {
                ServiceProvider.get(LoggingService::class.java).log(this, "ERROR ! Failed to deserialize userinfo !")
                spencerUser = SpencerUser.EMPTY
            }

            // The crash-reporting id is set only when a stored profile was found.
            registerCrashlyticsUserId()
        }
    }

    fun getUuid() : String {
        return spencerUuid.toString()
    }

    fun getUser() : SpencerUser {
        return spencerUser ?: SpencerUser.EMPTY
    }

    /**
     * JvmName renames let Java callers use both the getX methods and these properties without
     * clashing JVM signatures.
     */
    val uuid: String @JvmName("uuidProperty") get() = getUuid()
    val user: SpencerUser @JvmName("userProperty") get() = getUser()
    val profileForm: Observable<SpencerForm> @JvmName("profileFormProperty") get() = getProfileForm()
    val sessionLength: Float @JvmName("sessionLengthProperty") get() = getSessionLength()
    var lastLanguage: String? @JvmName("lastLanguageProperty") get() = getLastLanguage()
        @JvmName("setLastLanguageProperty") set(value) = setLastLanguage(value)

    /**
     * Validates that the user ID and the locale values are filled in and the access token
     * is saved in the Authenticator
     */
    val isLoggedIn : Boolean
        /**
         * After completeLogout the user is EMPTY rather than null, so a logged-out state is
         * detected through the emptied id, language and access token.
         */
        get () { return !TextUtils.isEmpty(spencerUuid) && spencerUser != null && !TextUtils.isEmpty(language) && !TextUtils.isEmpty(authenticator.accessToken) }
    @JvmName("isLoggedInCall") fun isLoggedIn() = isLoggedIn



    fun getLastLanguage() : String? {
        return language
    }

    /**
     * commit writes synchronously, so the language is on disk before this returns; null is stored
     * as given.
     */
    fun setLastLanguage(lang: String?) {
        language = lang
        val editor = mSharedPreferences.edit()
        editor.putString(KEY_LANGUAGE, lang)
        editor.commit()
    }

    fun getProfileForm(): Observable<SpencerForm> {
        // ProfileForm is destructured into schema and data, then wrapped in a PUT form that
        // targets api/users/ plus the stored user's uuid on the configured base URL.
        val observable = mIUserService.getProfileForm(spencerUuid, "get_user_profile_form").map { (dataSchema, data): ProfileForm ->
            SpencerForm(
                context.getString(R.string.core_profile_edit_title),
                context.getString(R.string.core_general_submit),
                data,
                dataSchema,
                null,
                null,
                ApiFormMethod.PUT,
                spencerConfig.api.baseUrl+"api/users/"+spencerUser?.spencer_uuid,
                "put_user",
                context.getString(R.string.core_profile_edit_loading_message))
        }
        return ApiUtils.addApiLogic(observable, "get_user_profile_form")
    }

    fun getSessionLength() : Float {
        // Login time is stored as epoch milliseconds in a Float; when no time is stored the
        // default is now, so the result is close to 0.
        return Date().time.toFloat() - mSharedPreferences.getFloat(KEY_LOGIN_DATE_AND_TIME, Date().time.toFloat())
    }

    override fun onForeground() {
        super.onForeground()

        // If the app was backgrounded while a logout was running, the local cleanup is completed
        // on return.
        if(logoutIsInProgress) {
            completeLogout()
        }
    }

    //region Sync
    fun sync(): Observable<Boolean> {
        // requestUserInfo's doOnNext has already saved the user before this map runs; the map
        // itself only applies feed-card side effects and emits true.
        return requestUserInfo().map { it ->
            // Show the default site card once when the user has no default site, otherwise remove it
            if (it.defaultsite == null && spencerConfig.app.profile.canUpdateDefaultSite && !userSettings.hasDone("SHOW_DEFAULT_SITE_CARD")) {
                val config = DefaultSiteCardConfig(
                    title = context.getString(R.string.core_default_site_card_title),
                    body = context.getString(R.string.core_default_site_card_body),
                    buttonText = context.getString(R.string.core_default_site_card_button)
                )
                feedService.addOrUpdateUniqueCard(DefaultSiteCard(config))
                // Marking the card as done means it is added at most once per stored settings,
                // even if later syncs still find no default site.
                userSettings.setHasDone("SHOW_DEFAULT_SITE_CARD", true)
            } else {
                // Any user with a default site, or a config that disallows updating it, has the
                // card removed.
                feedService.removeCardsForType("card_default_site")
            }

            true
        }
    }
    //end region

    fun login(userId: String) : Observable<SpencerUser> {
        // Captured before saveCredentials overwrites it, so fireLogin receives true only when a
        // different user id logs in.
        val oldUserId = spencerUuid

        // Must precede requestUserInfo, which reads spencerUuid for the request.
        saveCredentials(userId)
        saveSessionLength()

        //Request the user info & notify the modules of the login
        return requestUserInfo().doOnNext {
            // Runs after saveUser in requestUserInfo's doOnNext, so listeners get
            // fireUserInfoReceived before fireLogin.
            lifeCycleManager.fireLogin(userId != oldUserId)
        }
    }

    fun requestUserInfo(): Observable<SpencerUser> {
        // Nothing is sent until subscription; each emitted profile is persisted and broadcast
        // through saveUser.
        return ApiUtils.addApiLogic(mIUserService.getUserInfo(spencerUuid, "get_user_detail"), "get_user_detail")
            .doOnNext {
                saveUser(it)
            }
    }

    /**
     * Unlike requestUserInfo, this and getUserInfoForUuid only fetch and never store the result.
     */
    fun getUserInfoForAbsoluteUrl(userInfoUrl: String) : Observable<SpencerUser> {
        return ApiUtils.addApiLogic(mIUserService.getUserInfoForUrl(userInfoUrl, "get_user_detail"), "get_user_detail")
    }

    fun getUserInfoForUuid(uuid: String) : Observable<SpencerUser> {
        return ApiUtils.addApiLogic(mIUserService.getUserInfo(uuid, "get_user_detail"), "get_user_detail")
    }

    fun sessionExpired() {
        // No server call: local state is cleared first, then session-expiry listeners and the bus
        // event follow.
        completeLogout()
        lifeCycleManager.fireSessionExpired()
        GlobalBus.getInstance().post(SessionExpiredEvent())
    }

    fun invalidateTokensAndLogout(): Observable<Response<Void>> {
        // Repeated or logged-out calls complete at once with no emission.
        if(logoutIsInProgress) return Observable.empty()
        if(!isLoggedIn) {
            ServiceProvider.get(LoggingService::class.java).log(this, "Not logging out, user isn't logged in")
            return Observable.empty()
        }

        // completeLogout runs only when the server logout succeeds; on error the local state stays
        // and the error propagates. The flatMap means the caller only sees completion or an error,
        // never a Response.
        return authenticator.performLogoutRx(context)
            .doOnSubscribe { logoutIsInProgress = true }
            .map {
                completeLogout()
                return@map
            }
            .doFinally { logoutIsInProgress = false }
            .toObservable()
            .flatMap { Observable.empty<Response<Void>>() }
    }

    private fun saveSessionLength() {
        val editor = mSharedPreferences.edit()
        editor.putFloat(KEY_LOGIN_DATE_AND_TIME, Date().time.toFloat())
        // apply writes asynchronously, unlike the commit calls elsewhere.
        editor.apply()
    }

    private fun saveCredentials(userId : String) {
        // The language is taken from the device's current locale at login time, not from the
        // server profile.
        spencerUuid = userId
        language = localeManager.currentLocale(context).language
        val editor = mSharedPreferences.edit()
        editor.putString(KEY_UUID, userId)
        editor.putString(KEY_LANGUAGE, language)
        editor.commit()
    }

    //region User site
    fun updateCurrentSite(currentSite: Site) : Observable<SpencerUser?> {
        return Observable.just(spencerUser)
    }
    //endregion

    fun saveUser(user: SpencerUser) {
        // Relies on SpencerUser equality: an identical profile causes no write and no event, while
        // the first save always passes.
        if(spencerUser == null || user != spencerUser) { // Only fire events when user <> oldUser
            //Save user
            spencerUser = user
            val editor = mSharedPreferences.edit()
            // This JSON is what init parses back on the next start.
            editor.putString(KEY_USERINFO_JSON, GsonParser.singleton.GsonDataToString(user))
            editor.commit()

            //Register the (possibly new) user id in crashlytics
            registerCrashlyticsUserId()

            ServiceProvider.get(LoggingService::class.java).log(this,"Notifying modules of new spencer userinfo.")
            lifeCycleManager.fireUserInfoReceived(user)
        }
    }

    fun postProfilePicForUser(uuid: String, profilePicture: Bitmap) : Observable<SpencerUser?> {
        try {
            // The same cache path is reused on every upload; deleting it first matters because the
            // stream below opens in append mode.
            val fileLocation = context.cacheDir.toString() + "/base64Image"
            val fileToSend = File(fileLocation)
            fileToSend.delete()
            fileToSend.createNewFile()

            // 5242880 bytes is 5 MiB; at 4 bytes per pixel that allows 1310720 pixels, about
            // 1144.87 pixels per side of a square.
            val resizedImg = optimizeFileSizeForUpload(profilePicture, 5242880)

            // Writes the JSON {"media":"data:image/jpeg;base64,...") with the image encoded
            // straight into the file stream rather than built as a string.
            FileOutputStream(fileToSend, true).use { fos ->
            fos.write("{\"media\":\"data:image/jpeg;base64,".toByteArray())

            writeImageAsBase64ToStream(fos, resizedImg)
            fos.write("\"}".toByteArray())

            fos.flush()
            }

            // The file becomes the request body, wrapped so upload progress is logged.
            val requestFile = RequestBody.create(MediaType.parse("application/json"), fileToSend)

            val imageReq: RequestBody = ProgressRequestBody(requestFile, object : ProgressRequestBody.Listener {
                override fun onProgress(progress: Int) {
                    ServiceProvider.get(LoggingService::class.java).log(this, "Upload progress:$progress")
                }
            })

            return ApiUtils.addApiLogic(mIUserService.updateProfilePic(uuid, imageReq, "put_user"), "put_user")
        } catch (e: Exception) {
            // Any file or compression failure is returned as an error Observable instead of
            // thrown.
            return Observable.error(e)
        }
    }

    fun removeProfilePic(): Observable<Response<Void>> {
        return ApiUtils.addApiLogic(mIUserService.deleteProfilePic(spencerUuid, "delete_user_profile_pic"), "delete_user_profile_pic")
    }

    /**
     * Returns null in every case. A compression error is logged and rethrown to the caller.
     */
    private fun writeImageAsBase64ToStream(outputStream: OutputStream, profilePicture: Bitmap): OutputStream? {
        try {
            // NO_WRAP keeps the base64 free of line breaks inside the JSON string; NO_CLOSE lets
            // close flush the final padding without closing the file stream, which still needs the
            // closing quote.
            val base64Stream = Base64OutputStream(outputStream, Base64.NO_WRAP or Base64.NO_CLOSE)
            profilePicture.compress(Bitmap.CompressFormat.JPEG, 100, base64Stream)
            base64Stream.close()
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            throw e
        }
        return null
    }

    /**
     * @param profilePicture the bitmap which will be upploaded as profile pic
     * @param maxFileSize the maximum size
     * @return resized bitmap
     */
    private fun optimizeFileSizeForUpload(profilePicture: Bitmap, maxFileSize: Int): Bitmap {
        //Calculate the desired height & width for an image with that filesize
        val area = maxFileSize / 4

        val desiredSquareSize = Math.sqrt(area.toDouble()).toFloat() //ex: 480000 = 692.820323

        //calculate how big the image is & spread the difference of the short side over both sizes
        val aspectRatio = profilePicture.width.toFloat() / profilePicture.height.toFloat()

        var newWidth: Float
        var newHeight: Float
        // Example with 4000x3000: aspect 1.333, short side 858, grow about 143.4, giving a
        // 1288x1001 target box.
        if (aspectRatio < 1) {
            val shortSide = (aspectRatio * desiredSquareSize).toInt().toFloat()
            val growAmount = (desiredSquareSize - shortSide) / 2

            newHeight = desiredSquareSize + growAmount
            newWidth = shortSide + growAmount
        } else {
            val shortSide = (desiredSquareSize / aspectRatio).toInt().toFloat()
            val growAmount = (desiredSquareSize - shortSide) / 2

            newWidth = desiredSquareSize + growAmount
            newHeight = shortSide + growAmount
        }

        // Images smaller than the target are scaled up too, because resizeImage always rescales
        // when both sizes are positive.
        val result = resizeImage(profilePicture, newWidth.toInt(), newHeight.toInt())
        result.config = Bitmap.Config.ARGB_8888
        return result
    }

    private fun resizeImage(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var newWidth = maxWidth
        var newHeight = maxHeight
        var bitmap = image
        // Non-positive targets return the input bitmap unchanged.
        if (maxHeight > 0 && maxWidth > 0) {
            val width = image.width
            val height = image.height
            val ratioBitmap = width.toFloat() / height.toFloat()
            val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

            newWidth = maxWidth
            newHeight = maxHeight
            // The side that would overflow the box is shrunk to keep the aspect ratio; the
            // 1288x1001 example has ratioMax 1.287 below 1.333, so the height becomes about 966,
            // about 1.24 million pixels and under the 5 MiB budget.
            if (ratioMax > ratioBitmap) {
                newWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
            } else {
                newHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
            }
            bitmap = Bitmap.createScaledBitmap(image, newWidth, newHeight, true)
        }
        return bitmap
    }

    private fun registerCrashlyticsUserId() {
        val salt = spencerConfig.analytics.userSalt
        // The crash service receives only a SHA-1 hash of the configured salt joined to the user's
        // service uuid.
        val hash = SHA1.sha1(salt + spencerUser?.service_uuid.toString())
        ServiceProvider.get(CrashLoggingService::class.java).setUserId(hash)
    }

    private fun completeLogout() {
        // Clearing the authenticator empties the access token, so isLoggedIn turns false.
        authenticator.clear()

        CookieManager.getInstance().removeAllCookies(null)
        val editor = mSharedPreferences.edit()
        // Removes every stored key, including login time and profile JSON.
        editor.clear()
        editor.commit()

        spencerUuid = ""
        language = ""
        // EMPTY rather than null keeps getUser and saveUser's comparison working after logout.
        spencerUser = SpencerUser.EMPTY

        ServiceProvider.get(LoggingService::class.java).log(this,"Notifying modules of logout")
        lifeCycleManager.fireLogout()
    }

    companion object {
        private val KEY_PREFS_USER_INFO = "PREFS_USER_INFO"
        private val KEY_UUID = "UUID"
        private val KEY_USERINFO_JSON = "userinfo_json"
        private val KEY_LANGUAGE = "LANGUAGE"
        /**
         * The stored key text differs from the constant's name; changing it would orphan login
         * times already on disk.
         */
        private val KEY_LOGIN_DATE_AND_TIME = "LOGING_DATE_AND_TIME"
    }
}
