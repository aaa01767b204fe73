/*
 * Keeps a single daily team card in the feed that lists colleagues who are absent or working from
 * home today. sync loads today's absence planning for the current user and drops the user's own
 * entry. It keeps members with at least one absence or work-from-home record, then either updates
 * today's existing card or replaces all cards of that type with a new one. The whole step is
 * skipped when the module flag is off, and errors turn into a false result.
 */
package co.galvania.android.team

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.module.modulessupport.planning.CalendarType
import co.galvania.android.core.user.planning.IPlanningProvider
import co.galvania.android.core.utils.isToday
import co.galvania.android.core.utils.withEndOfDay
import co.galvania.android.team.card.TeamCard
import co.galvania.android.team.card.TeamCardConfig

import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.Observable

import org.joda.time.DateTime

class TeamService(private val context: Context, private val userProvider: UserProvider,
                   private val feedService: FeedService,
                   private val planningProvider: IPlanningProvider,
                   private val moduleConfig: ModuleConfig) {

    companion object {
        private const val SHOW_MY_TEAM_CARDS = "show_myteam_cards"
    }

    /**
     * Read once, on first use. The flag counts as set only when the config value equals Boolean
     * true, so a missing key or the string "true" leaves it off.
     */
    private val showTeamCard: Boolean by lazy {
        moduleConfig.data.custom_configuration[SHOW_MY_TEAM_CARDS] == true
    }

    fun sync(): Observable<Boolean> {

        // With the flag off, sync reports success without touching the feed.
        if (!showTeamCard) {
            return Observable.just(true)
        }

        // The window runs from today's start of day to its end, and only absence calendars are
        // asked for.
        return planningProvider.getPlanningFollowingCalendar(
                userProvider.uuid,
                DateTime.now().withTimeAtStartOfDay(),
                DateTime.now().withEndOfDay(),
                listOf(CalendarType.ABSENCES))
                .flatMap { Observable.fromIterable(it.data) }
                .filter { it.user?.spencer_uuid != userProvider.uuid }
                .filter { it.days.any { it.absences.any { it.isAbsent() || it.isWorkFromHome() } } }
                .toList()
                .map { planningModels ->
                    val cards = feedService.getImmutableFeedCards(TeamCard::class.java, TeamCard.CARD_TYPE)

                    // Find cards for dates of today
                    val card = cards.filter { DateTime(it.creationDate).isToday() }.firstOrNull()
                    // An existing card dated today is updated in place, even if the list is now
                    // empty. Otherwise stale cards are removed, and a new card is added only when
                    // someone matched.
                    val config = TeamCardConfig(planningModels)
                    if (card != null) {
                        card.setParseConfig(config, true)
                    } else {
                        feedService.removeCardsForType(TeamCard.CARD_TYPE)
                        if (planningModels.isNotEmpty()) {
                            feedService.addCard(TeamCard(config))
                        }
                    }
                    true
                }
                .onErrorReturn {
                    // Logs the failure and reports false instead of the error.
                    ServiceProvider.get(LoggingService::class.java)
                            .log(this, it)
                    false
                }
                .toObservable()
    }

}
