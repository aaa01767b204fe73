package co.galvania.android.core.getstream.models

/**
 * Marker for models that are not meant to be stored in a database.
 */
interface DbIgnored
