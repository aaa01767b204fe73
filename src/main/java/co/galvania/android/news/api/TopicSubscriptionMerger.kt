package co.galvania.android.news.api

import co.galvania.android.news.model.NewsTopic

import io.reactivex.functions.BiFunction

object TopicSubscriptionMerger : BiFunction<List<NewsTopic>, List<NewsTopic>, List<NewsTopic>>
{
    /**
     * Return a list of all topics flagged with whether or not they have been subscribed
     */
    override fun apply(allTopics: List<NewsTopic>, subscribedTopics: List<NewsTopic>): List<NewsTopic> =
        allTopics.map { topic -> subscribedTopics.firstOrNull { it == topic }?.let { _ -> topic.copy(subscribed = true) } ?: topic.copy(subscribed = false) }
}
