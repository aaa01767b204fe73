/*
 * Registers the weather module's Koin singletons: a Retrofit-built WeatherService aimed at the
 * Yahoo weather host, plus FontHelper, WeatherModuleStorage and YahooService. Each single is built
 * lazily on first lookup and then shared, and the ones taking a Context reuse the one passed to
 * this class's constructor.
 */
package co.galvania.android.weather

import android.content.Context
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.weather.api.WeatherModuleStorage
import co.galvania.android.weather.api.WeatherService
import co.galvania.android.weather.api.YahooService
import co.galvania.android.weather.tools.FontHelper
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class WeatherModuleDI(private val context: Context) : ModuleDIProvider() {

	override val di: Module = module {

		// The RxJava2 adapter lets getWeather return a Single, and Gson parses the body into
		// WeatherModel; an absolute @Url passed per call replaces this base URL.
		single<WeatherService> {
			Retrofit.Builder().baseUrl("https://weather-ydn-yql.media.yahoo.com")
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(WeatherService::class.java)
		}

		single<FontHelper> { FontHelper(context) }

		single<WeatherModuleStorage> { WeatherModuleStorage(context) }

		single<YahooService> { YahooService() }

	}

}
