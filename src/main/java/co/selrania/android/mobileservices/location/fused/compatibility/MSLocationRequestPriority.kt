/*
 * Marks Int values used as request priorities; the marker is discarded after compilation.
 */
package co.selrania.android.mobileservices.location.fused.compatibility

@Retention(AnnotationRetention.SOURCE)
annotation class MSLocationRequestPriority
