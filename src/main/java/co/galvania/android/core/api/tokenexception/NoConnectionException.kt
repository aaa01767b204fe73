/*
 * Unchecked exception type with no message, cause or extra fields.
 */
package co.galvania.android.core.api.tokenexception

class NoConnectionException : RuntimeException()
