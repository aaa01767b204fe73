package co.galvania.android.core.extensions

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.selrania.android.mobileservices.pushes.remotemessage.MSRemoteMessage

import kotlin.reflect.KClass

/**
 * A sample push as the push service delivers it: url, title and body in the data map, where
 * PushManager reads them. A data push ([isData]) also carries the [extras] a module reads.
 */
fun example(
    type: KClass<IMSRemoteMessage>,
    url: String,
    title: String,
    text: String,
    isData: Boolean = false,
    vararg extras: Pair<String, String>
): IMSRemoteMessage {
    val data = mutableMapOf("url" to url, "title" to title, "body" to text)
    if (isData) data.putAll(extras)
    return MSRemoteMessage.Builder("example").setData(data).build()
}

/**
 * A sample notification push with the given url, title and body.
 */
fun KClass<IMSRemoteMessage>.example(url: String, title: String, text: String): IMSRemoteMessage =
    example(this, url, title, text)
