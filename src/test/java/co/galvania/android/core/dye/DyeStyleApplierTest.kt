/*
 * Checks how a list of dye style appliers splits one DyeStyle across views. A view gets only the
 * appliers whose supportedView class it is an instance of. A TextView matches both the View and
 * the TextView appliers, so it gets the background as well as text colour and upper case. A plain
 * View matches only the View applier and gets just the background part.
 */
package co.galvania.android.core.dye

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import co.galvania.android.core.dye.appliers.IDyeStyleApplier
import co.galvania.android.core.dye.appliers.TextViewDyeStyleApplier
import co.galvania.android.core.dye.appliers.ViewDyeStyleApplier
import co.galvania.android.core.dye.color.DyeColor
import co.galvania.android.core.dye.style.DyeStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DyeStyleApplierTest {

    @Test
    fun eachViewGetsTheStylePartsItsAppliersSupport() {
        val context = RuntimeEnvironment.getApplication()
        // The cast lets both appliers be called with any View. The supportedView filter below
        // makes sure each applyStyle receives only views of its applier's class.
        @Suppress("UNCHECKED_CAST")
        val appliers = listOf(ViewDyeStyleApplier(), TextViewDyeStyleApplier()) as List<IDyeStyleApplier<View>>
        // The background is blue at 0.5. The assertions expect the 0.5 to land on the view's alpha
        // while the drawable stays fully opaque blue, so the fraction is not folded into the
        // colour.
        val style = DyeStyle(
            "title",
            backgroundColor = DyeColor(DyeColor.RGB(0, 0, 255), 0.5f, "blue"),
            primaryColor = DyeColor(DyeColor.RGB(255, 0, 0), 1f, "red"),
            textUpperCase = true
        )
        val text = TextView(context)
        val plain = View(context)

        listOf(text, plain).forEach { view ->
            appliers.filter { it.supportedView().isInstance(view) }.forEach { it.applyStyle(view, style) }
        }

        // The primaryColor (red) becomes the text colour, and textUpperCase turns on all caps.
        assertEquals(Color.RED, text.currentTextColor)
        assertTrue(text.isAllCaps)
        assertEquals(Color.BLUE, (text.background as ColorDrawable).color)
        assertEquals(0.5f, plain.alpha)
        assertEquals(Color.BLUE, (plain.background as ColorDrawable).color)
    }
}
