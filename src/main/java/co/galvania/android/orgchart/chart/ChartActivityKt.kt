/*
 * Holds the chart timer key and the search request code.
 */
@file:JvmName("ChartActivityKt")

package co.galvania.android.orgchart.chart

const val KEY_CHART_TIME = "KEY_CHART_TIME"
const val SEARCH_REQUEST = 0
