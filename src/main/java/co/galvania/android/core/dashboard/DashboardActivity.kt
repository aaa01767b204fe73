/*
 * A concrete dashboard activity that inherits all its behaviour from NativeDashboardActivity.
 */
package co.galvania.android.core.dashboard

class DashboardActivity : NativeDashboardActivity()
