package co.galvania.android.team

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.team.overview.views.TeamOverviewActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import com.obravia.android.spencer.core.utils.GsonParser

import com.google.gson.reflect.TypeToken

import org.joda.time.DateTime

class TeamDestination {
    companion object {
        const val ROUTE_OVERVIEW = "module_team/overview"

        const val KEY_SELECTED_DATE = "date"
    }

    @Route(url = ROUTE_OVERVIEW)
    fun openTeamOverview(options: RouteOptions): Boolean {
        /* Check if the context is available, there is nothing we can do if context isn't available */
        options.getCoreActivity()?.let { activity ->

            /* check if the options contain the given query parameter that signals which date we're after. */
            val serializedDate = options.queryParameters[KEY_SELECTED_DATE] as String?
            if (serializedDate != null) {
                /* If a date was provided, deserialize it; parse errors are logged and yield no date */
                val parser = GsonParser.singleton
                val date: DateTime? = try {
                    // The anonymous TypeToken gives Gson DateTime as the target type, so the query
                    // value must be in a form Gson can read as a DateTime.
                    parser.gson.fromJson<DateTime>(serializedDate, object : TypeToken<DateTime>() {}.type)
                } catch (e: Exception) {
                    // Parse failures are logged with the parser as the source and turned into
                    // null, so a bad date never crashes navigation.
                    ServiceProvider.get(LoggingService::class.java).log(parser, e)
                    null
                }

                /* If we found a valid date, start the activity through the intent factory with the date as parameter */
                date?.let {
                    activity.startActivity(TeamOverviewActivity.IntentFactory.createWithSelectedDate(activity, it))
                }

            } else {
                /* start the team overview activity through the intent factory without a selected date as parameter */
                activity.startActivity(TeamOverviewActivity.IntentFactory.create(activity))
            }

            // True whenever an activity was present, even if the date failed to parse and nothing
            // was started.
            return true
        }

        // False means the route was not handled because no core activity was available.
        return false
    }
}
