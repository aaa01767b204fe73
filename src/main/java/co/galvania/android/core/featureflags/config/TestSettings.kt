/*
 * Developer test switches that share the Feature contract, so the same providers can store and
 * read them.
 */
package co.galvania.android.core.featureflags.config

enum class TestSettings(
    override val key: String,
    override val title: String,
    override val explanation: String,
    override val defaultValue: Boolean = false
) : Feature {
    DEBUG_FIREBASE("debug_firebase", "Firebase Debug", "Firebase remote config")
}
