package co.galvania.android.core.getstream.models

import com.google.gson.annotations.SerializedName
import io.getstream.core.models.Activity
import java.util.Date

/**
 * If you added addition data properties to you extended abstract class, you can add an overriding
 * method to fill those properties.
 */
abstract class CoreStreamActivityModel : ICoreStreamActivityModel, DbIgnored {

    companion object {
        const val JSON_NAME_FOREIGN_ID = "foreign_id"
        const val JSON_NAME_OBJ = "object"

        /**
         * Keys looked up in Activity.extra.
         */
        const val KEY_CONTENT = "content"
        const val KEY_PRIORITY = "priority"
        const val DEFAULT_PRIORITY = false
    }

    @SerializedName(JSON_NAME_FOREIGN_ID)
    open var foreignId: String? = null

    open var actor: String = ""

    /**
     * The id of the object
     */
    @SerializedName(JSON_NAME_OBJ)
    open var obj: String = ""

    /**
     * Whether the activity is of high priority
     */
    open var priority: Boolean = false

    /**
     * Time of activity
     */
    open var time: Date? = null

    /**
     * The action that activity performed
     */
    open var verb: String? = null

    open var content: Any? = null


    /**
     * Unlike the two-argument create, this leaves priority at its default of false.
     */
    inline fun <reified modelClass : CoreStreamActivityModel> create(act: Activity): modelClass {
        // Requires a public no-argument constructor on the concrete model class.
        val model = modelClass::class.java.newInstance()
        model.actor = act.actor
        model.foreignId = act.foreignID
        model.obj = act.`object`
        model.time = act.time
        model.verb = act.verb
        // The extra value is stored as-is, with no type conversion.
        model.content = act.extra[KEY_CONTENT]

        return model as modelClass
    }

    /**
     * Fills the passed instance in place and returns that same instance, not a copy.
     */
    fun <modelClass : CoreStreamActivityModel> create(
        cls: modelClass,
        act: Activity
    ): modelClass {

        cls.actor = act.actor
        cls.foreignId = act.foreignID
        cls.obj = act.`object`
        cls.time = act.time
        cls.verb = act.verb
        // Only a real Boolean counts. For example, extra["priority"] = "true" (a String) or a
        // missing key gives false.
        cls.priority = act.extra[KEY_PRIORITY] as? Boolean ?: DEFAULT_PRIORITY
        cls.content = act.extra[KEY_CONTENT]

        return cls
    }

    /**
     * Override to fill additional properties from the activity's extra data; by default the model is returned unchanged
     */
    open fun <ModelInstance : CoreStreamActivityModel> addFromExtras(
        extrasData: Map<String, Any?>,
        model: ModelInstance
    ): ModelInstance = model
}
