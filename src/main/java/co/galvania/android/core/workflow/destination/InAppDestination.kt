package co.galvania.android.core.workflow.destination

/**
 * Anything the RouteManager can route to: an [OverViewNavigation], a [WorkFlowNavigation] or a
 * module's own destination object, whose methods RouteManager looks up by reflection.
 */
typealias InAppDestination = Any
