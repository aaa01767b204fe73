/*
 * Topic subscription in two forms: one returns a Play services Task, the other takes an
 * MSSimpleTask to report through.
 */
package co.selrania.android.mobileservices.pushes.messaging

import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import com.google.android.gms.tasks.Task

/**
 * Subscribes the app to push topics.
 */
interface IMSMessaging {

    fun subscribe(topic: String): Task<Void>

    fun subscribe(topic: String, task: MSSimpleTask<Void>)

    fun unsubscribe(topic: String): Task<Void>

    fun unsubscribe(topic: String, task: MSSimpleTask<Void>)
}
