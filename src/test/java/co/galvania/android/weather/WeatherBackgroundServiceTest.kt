/*
 * Checks the delay that WeatherBackgroundService.build gives the forecast job, using a fixed Joda
 * clock for two times of day. Before eight the job waits until eight; within the eight o'clock
 * hour it runs at once.
 */
package co.galvania.android.weather

import android.app.job.JobScheduler
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeatherBackgroundServiceTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The fixed clock is released so other tests see real time.
     */
    @After
    fun tearDown() = DateTimeUtils.setCurrentMillisSystem()

    @Test
    fun theForecastJobIsScheduledForEightOClockAndAtOnceWithinThatHour() {
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().withTime(5, 30, 0, 0).millis)
        WeatherBackgroundService.build(context)
        val jobs = context.getSystemService(JobScheduler::class.java)
        // From 05:30 to 08:00 is 2 hours, or 7,200,000 ms.
        assertEquals(2 * 3600_000L, jobs.getPendingJob(1)!!.minLatencyMillis)

        // in the 8 o'clock hour the sync (which schedules the job) used to fail on a negative latency
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().withTime(8, 30, 0, 0).millis)
        WeatherBackgroundService.build(context)
        // At 08:30 the delay comes out as 0 rather than a negative value.
        assertEquals(0L, jobs.getPendingJob(1)!!.minLatencyMillis)
    }
}
