/*
 * A list row that shows a MenuListItem: it sets the title text and the icon, falling back to a
 * default drawable when the item has none, and shows or hides an indicator from the item's boolean
 * stream on the main thread. Each bind disposes the previous subscription first, so a reused row
 * reacts only to the item currently bound.
 */
package co.galvania.android.core.dashboard.menu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class MenuListItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
  : LinearLayout(context, attrs, defStyleAttr, defStyleRes), IBindableListViewItem<MenuListItem> {

  /**
   * Subscription to the bound item's indicator stream, replaced on every bind.
   */
  private var indicatorDisposable: Disposable? = null

  override fun bind(model: MenuListItem, position: Int) {
    context?.apply {
      findViewById<NoveTextView>(R.id.txt_title).text = getString(model.title)
    }
    findViewById<ImageView>(R.id.menuIcon).setImageDrawable(resources.getDrawable(model.imageResourceId ?: R.drawable.ico_spencer))
    // The module's indicator (e.g. tasks waiting) shows once it emits true; an error leaves it hidden.
    indicatorDisposable?.dispose()
    indicatorDisposable = model.hasIndicator.observeOn(AndroidSchedulers.mainThread()).subscribe({
      findViewById<View>(R.id.menuIndicator).visibility = if (it) View.VISIBLE else View.GONE
    }, {})
  }
}
