/*
 * Turns a critical-task config into a card made of a header (title, parsed update time and tag), a
 * body with the text, and a footer action button. The footer action and a tap anywhere on the
 * attached view both navigate to the task detail route, with the task id as a parameter.
 * createCardComponents stores the config in a field that the view's click listener reads later, so
 * it has to run before the card is tapped. The component resolver adds this card's three layouts
 * to the shared library types.
 */
package co.galvania.android.myday.cards.critical

import android.content.Context

import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.card.cell.CellCardView
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.myday.R

import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder

import org.joda.time.DateTime
import org.koin.core.inject

class CriticalTaskCard : SpencerTemplateCard<CriticalCardConfig> {
  companion object {
    const val CARD_TYPE = "MYDAY_CRITICAL_CARD"
  }

  /**
   * Set by createCardComponents and read by the whole-card click listener.
   */
  private var model: CriticalCardConfig? = null
  private val routeManager by inject<RouteManager>()
  private val spencerUriBuilder by inject<SpencerUriBuilder>()

  constructor() : super()

  constructor(config: String) : super(
      CARD_TYPE, config)

  constructor(config: CriticalCardConfig) : super(CARD_TYPE, config) {
    // updatedTime must be a date-time string that DateTime.parse accepts. The parsed instant
    // becomes the card's creation date in epoch milliseconds.
    val dateTime = DateTime.parse(config.updatedTime)
    creationDate = dateTime.millis
  }

  override fun createCardComponents(context: Context, model: CriticalCardConfig, cardPosition: Int): List<ComponentModel> {
    this.model = model
    val headerModel = CriticalCardHeaderModel(
        model.title,
        DateTime.parse(model.updatedTime),
        model.tag)
    val bodyModel = CriticalCardBodyModel(model.text)
    val footerModel = CriticalCardFooterModel(
        context.getString(R.string.module_delhaizemyday_card_urgent_action)) {
      routeManager.navigate(
          context.asCoreActivity(),
          spencerUriBuilder.clear()
              .setPath("module_delhaizemyday/detail")
              .setParam("task_id", model.id.toString())
              .build())
    }

    return listOf(
        headerModel,
        bodyModel,
        footerModel)
  }

  override fun onViewAttached(view: CellCardView<*>) {
    super.onViewAttached(view)
    // clear() is called before each route is built, so the injected builder starts every URI
    // fresh.
    view.setOnClickListener {
      routeManager.navigate(
          it.context.asCoreActivity(),
          spencerUriBuilder.clear()
              .setPath("module_delhaizemyday/detail")
              .setParam("task_id", model?.id.toString())
              .build())
    }
  }

  override fun provideComponentResolver(): ComponentResolver {
    // Maps each card layout id to its model class and appends the pairs to the library's shared
    // types.
    return ComponentResolver(
        ComponentLibrary.allTypes +
            listOf(
                R.layout.critical_card_header_component to CriticalCardHeaderModel::class.java,
                R.layout.critical_card_body_component to CriticalCardBodyModel::class.java,
                R.layout.critical_card_footer_component to CriticalCardFooterModel::class.java
            )
    )
  }
}
