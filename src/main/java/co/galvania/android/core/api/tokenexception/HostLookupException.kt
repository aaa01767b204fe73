/*
 * Unchecked exception whose only data is the url string it carries.
 */
package co.galvania.android.core.api.tokenexception

class HostLookupException(val url: String) : RuntimeException()
