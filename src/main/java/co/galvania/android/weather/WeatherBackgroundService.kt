package co.galvania.android.weather

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

import co.galvania.android.weather.api.WeatherModuleStorage
import co.galvania.android.weather.api.YahooService
import co.galvania.android.weather.api.model.WeatherModel

import com.google.gson.Gson

import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin

class WeatherBackgroundService : JobService() {

  /**
   * Resolved from Koin on first use, not when the service is created.
   */
  private val weatherModuleStorage: WeatherModuleStorage by lazy {
    getKoin().rootScope.get<WeatherModuleStorage>()
  }

  private val yahooService: YahooService by lazy {
    getKoin().rootScope.get<YahooService>()
  }

  override fun onStartJob(params: JobParameters?): Boolean {

    var failed = false
    yahooService.getWeather().map { result ->
      weatherModuleStorage.context.openFileOutput((WeatherModel::class.java.simpleName.toLowerCase() + weatherModuleStorage.getUserSpecificSuffix(true)) + ".json", Context.MODE_PRIVATE)?.use {
        it.write(Gson().toJson(result).toByteArray())
      }
      Unit
    }.doFinally { jobFinished(params, failed) }.subscribe({}, { failed = true })

    return true
  }

  /**
   * Returning true asks the scheduler to reschedule the job if it is stopped early.
   */
  override fun onStopJob(params: JobParameters?): Boolean {
    return true
  }

  companion object {
    /**
     * Whole hours, in milliseconds, until the clock is in its 8 o'clock hour (0 during that hour).
     */
    private fun getDifference(): Long {
      var difference: Long = 0
      while (DateTime.now().plusHours(difference.toInt()).hourOfDay().get() != 8) {
        difference++
        if (difference == 24L) return 60
      }
      return difference * 60 * 60 * 1000
    }

    fun build(context: Context) {
      // The fixed job id 1 means each call replaces the pending weather job rather than adding
      // another. In the 8 o'clock hour the difference is 0 and the job may run at once (JobInfo refuses a
      // negative latency).
      val builder = JobInfo.Builder(1, ComponentName(context.packageName, WeatherBackgroundService::class.java.name))
        .setMinimumLatency((getDifference()- (1 * 60 * 60 * 1000)).coerceAtLeast(0))
        .setOverrideDeadline(getDifference())
        .setPersisted(true)

      (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).apply {
        schedule(builder.build())
      }
    }
  }

}
