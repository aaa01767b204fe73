/*
 * Pairs each client authentication mode with the string form it uses.
 */
package co.galvania.android.core.app.publicconfig.models

enum class ClientAuthMethod(val asString: String) {
    NONE("none"),
    SECRET("secret");
}
