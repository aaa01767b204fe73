package co.galvania.android.core.componentsv2.listcell.alert

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.alert.AlertModel

/**
 * An alert shown as a list row.
 */
class ListCellAlertModel(val alert: AlertModel) : ComponentModel()
