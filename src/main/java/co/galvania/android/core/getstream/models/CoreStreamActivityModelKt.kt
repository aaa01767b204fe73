/*
 * Converts a Stream Activity into a CoreStreamActivityModel subclass, given either by reified type
 * or by Class. The base fields are copied first, then the subclass's addFromExtras fills its own
 * properties.
 */
@file:JvmName("CoreStreamActivityModelKt")

package co.galvania.android.core.getstream.models

import io.getstream.core.models.Activity

/**
 * Maps a Stream activity to a model of the target type
 */
inline fun <reified targetModelClass : CoreStreamActivityModel> Activity.toSpencerActivityModel(): targetModelClass {
    val model = targetModelClass::class.java.newInstance()
    model.actor = this.actor
    model.foreignId = this.foreignID
    model.obj = this.`object`
    model.time = this.time
    model.verb = this.verb
    model.content = this.extra[CoreStreamActivityModel.KEY_CONTENT]
    return model.addFromExtras(this.extra, model) as targetModelClass
}

/**
 * Returns null when cls is null. This path goes through create, which also sets priority from the
 * extras and defaults it to false.
 */
inline fun <targetModelClass : CoreStreamActivityModel> Activity.toSpencerActivityModel(cls: Class<targetModelClass>?) =
    cls?.newInstance()?.let {
        it.create(it, this).addFromExtras(this.extra, it)
    }
