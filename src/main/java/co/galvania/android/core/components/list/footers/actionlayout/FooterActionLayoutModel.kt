/*
 * Holds the views that FooterActionLayout adds as its children when bound.
 */
package co.galvania.android.core.components.list.footers.actionlayout

import android.view.View

class FooterActionLayoutModel(val children: List<View>)
