/*
 * Subclass of NoveButton that adds no behavior; each constructor passes its arguments unchanged to
 * the matching superclass constructor.
 */
package co.galvania.android.core.components.button

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.ui.widget.NoveButton

class ActionButton : NoveButton {

	constructor(context: Context): super(context)

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

	constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

}
