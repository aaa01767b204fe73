package co.selrania.android.serviceprovider.core.analytics

/**
 * The list the application adds its analytics services to; it holds none yet.
 */
class ListAnalyticsService
