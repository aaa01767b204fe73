/*
 * Stores model objects as Gson JSON in app-private files named from the lowercased class simple
 * name plus an optional user suffix, e.g. WeatherModel becomes "weathermodel" + suffix + ".json".
 * Write and read must use the same isUserSpecific flag and the same user's last name, or they
 * point at different files.
 */
package co.galvania.android.weather.api

import android.content.Context
import com.obravia.android.spencer.core.user.UserProvider
import com.google.gson.Gson
import io.reactivex.Single
import kotlin.io.use
import org.koin.core.KoinComponent
import org.koin.core.inject

class WeatherModuleStorage(val context: Context) : KoinComponent {

	private val userProvider: UserProvider by inject()

	/**
	 * Checks fileList for the name, so callers can avoid a read that would fail on a missing file.
	 */
	inline fun <reified T> hasModel(isUserSpecific: Boolean = true): Boolean = context.fileList()
		.contains("${T::class.java.simpleName.toLowerCase()}${getUserSpecificSuffix(isUserSpecific)}.json")

	/**
	 * MODE_PRIVATE replaces any earlier file of the same name.
	 */
	inline fun <reified T> write(dataModel: T, isUserSpecific: Boolean = true) {
		context.openFileOutput("${T::class.java.simpleName.toLowerCase()}${getUserSpecificSuffix(isUserSpecific)}" +
			".json", Context.MODE_PRIVATE)
			?.use { it.write(Gson().toJson(dataModel).toByteArray()) }
	}

	/**
	 * The file is opened anew on each subscription.
	 */
	inline fun <reified T> read(isUserSpecific: Boolean = true): Single<T> = Single.create<T> { emitter ->
		try {
			context.openFileInput("${T::class.java.simpleName.toLowerCase()}${getUserSpecificSuffix(isUserSpecific)}" +
				".json")
				.use { emitter.onSuccess(Gson().fromJson(it.reader(), T::class.java)) }
		} catch (e: Exception) {
			// A missing file or JSON that won't parse both end the Single here.
			emitter.onError(e)
		}
	}

	// File name suffix taken from the current user's lowercased last name
	fun getUserSpecificSuffix(isUserSpecific: Boolean = true): String = if (isUserSpecific) "${userProvider.user
		.lastname?.toLowerCase() ?: ""}" else ""
}
