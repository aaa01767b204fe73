/*
 * Hosts user detail screens. Each factory method stores exactly one user key in the arguments: a
 * URL, a serialized user JSON string, or a UUID. It also stores an entry point string under
 * "details". onViewCreated reads these back and passes the matching UserDetailChildFragment to
 * replaceFragment. getCurrentSpencer then reads the user from whichever child fragment sits in
 * frm_content.
 */
package co.galvania.android.core.user.detail

import android.os.Bundle
import android.view.View
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics
import co.galvania.android.core.detail.DetailFragment
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import java.util.Locale

/**
 * A simple [Fragment] subclass.
 */
class UserDetailFragment : DetailFragment() {

    /**
     * Reads the "details" argument, uppercases it with the default locale and resolves it with
     * valueOf, so it must equal an enum constant name once uppercased. When the argument or the
     * whole bundle is absent, the value is OVERVIEW. Because it is lazy, this is computed on first
     * use in onViewCreated.
     */
    private val userDetailEntryPoint by lazy {
        arguments?.getString("details")?.uppercase(Locale.getDefault())?.let {
            SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.valueOf(it)
        } ?: SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.OVERVIEW
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments, no child fragment is placed.
        val bundle = arguments ?: return

        // The URL key wins over the user JSON, which wins over the UUID. If none of the three keys
        // is present, nothing is placed.
        when {
            bundle.containsKey(KEY_USER_INFO_URL) -> {
                val url = bundle.getString(KEY_USER_INFO_URL)!!
                replaceFragment(UserDetailChildFragment.create(url, false, userDetailEntryPoint), false)
            }
            bundle.containsKey(KEY_USER_INFO) -> {
                val gson = GsonParser.singleton

                val userAsString = bundle.getString(KEY_USER_INFO)

                // If parsing throws, the exception is logged against the parser and the user is
                // left null. A missing string also leaves it null.
                val userAsObject: SpencerUser? = if (userAsString != null) {
                    try {
                        gson.gson.fromJson<SpencerUser>(userAsString, object : TypeToken<SpencerUser>() {}.type)
                    } catch (e: Exception) {
                        val loggingService = ServiceProvider.get(LoggingService::class.java)
                        loggingService.log(gson, e)
                        null
                    }
                } else {
                    null
                }
                // The child fragment is created directly from the deserialized SpencerUser object.
                replaceFragment(UserDetailChildFragment.create(userAsObject!!, false, userDetailEntryPoint), false)
            }
            bundle.containsKey(KEY_USER_UUID) -> {
                val uuid = bundle.getString(KEY_USER_UUID)!!
                replaceFragment(UserDetailChildFragment.createFromUUID(uuid, false, userDetailEntryPoint), false)
            }
        }
    }

    /**
     * Returns null when frm_content holds no UserDetailChildFragment, or when that child's
     * localSpencerUser is null.
     */
    fun getCurrentSpencer(): SpencerUser? {
        return (childFragmentManager.findFragmentById(R.id.frm_content) as? UserDetailChildFragment)
            ?.localSpencerUser
    }

    /**
     * The user keys are private, so arguments this fragment understands are built only through
     * these factories.
     */
    companion object FragmentFactory {
        private const val KEY_USER_INFO = "USER_INFO"
        private const val KEY_USER_INFO_URL = "USER_INFO_URL"
        private const val KEY_USER_UUID = "USER_UUID"

        /**
         * Use this factory method to create a new instance of
         * this fragment using a spencer URL.
         */
        fun create(
            currentNodeUrl: String,
            entryPoint: SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint = SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.OVERVIEW
        ) = UserDetailFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_USER_INFO_URL, currentNodeUrl)
                // The entry point's value string is what userDetailEntryPoint later uppercases and
                // resolves back to a constant.
                putString("details", entryPoint.value)
            }
        }

        /**
         * create a new instance using the UUID of a SpencerUser object
         */
        fun createFromSpencerUUID(
            uuid: String,
            entryPoint: SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint = SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.OVERVIEW
        ) = UserDetailFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_USER_UUID, uuid)
                putString("details", entryPoint.value)
            }
        }

        /**
         * Use this factory method to create a new instance of
         * this fragment from a SpencerUser object.
         *
         * @param spencerUser node with user params
         */
        fun create(
            spencerUser: SpencerUser,
            entryPoint: SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint = SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.OVERVIEW
        ) = UserDetailFragment().apply {
            arguments = Bundle().apply {
                val gson = GsonParser.singleton
                // The user travels as a JSON string and is parsed back in onViewCreated using a
                // SpencerUser TypeToken.
                val userInfoAsString = gson.GsonDataToString(spencerUser)
                putString(KEY_USER_INFO, userInfoAsString)
                putString("details", entryPoint.value)
            }
        }
    }

    /**
     * This container reports no screen name of its own.
     */
    override fun getScreenName(): String? {
        return null
    }
}
