package co.galvania.android.extensionframework.cards.triggerinvocation

import co.galvania.android.core.getstream.models.DbIgnored
import co.galvania.android.extensionframework.api.models.TriggerInvocationModel

import org.joda.time.DateTime

/**
 * Data holder for data class for a trigger invocation card
 *
 * @param model holds a model for an actual trigger invocation
 * @param time Holds time for card
 */
data class TriggerInvocationCardConfig(
        val model: TriggerInvocationModel,
        val time: DateTime
): DbIgnored
