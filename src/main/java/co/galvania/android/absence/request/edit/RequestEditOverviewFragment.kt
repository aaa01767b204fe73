/*
 * Shows an absence request group as a read-only list, and opens the edit screen for a period when
 * one of its rows is tapped. createInstance stores the group id, the variation config and the
 * period group in the arguments bundle as strings. Lazy properties parse them back on first use,
 * so they must not be read before the arguments are set. Once the view exists, loadItems builds
 * two heading rows, then for each period of a known type a subheader and one row per day, with
 * dividers, and binds them to a recycler adapter.
 */
package co.galvania.android.absence.request.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.kotlin.join
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.core.animation.material.SlideInMaterialAnimation
import co.galvania.android.core.app.modal.ModalFragment
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.header.subheader.SubHeaderIconRight
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.components.list.singleline.detail.SingleLineDetailIconsModel
import co.galvania.android.core.components.list.textbox.SingleLineModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.absence_edit_overview_fragment.*
import org.koin.android.ext.android.inject

class RequestEditOverviewFragment : ModalFragment() {

  /**
   * Koin resolves this on first access; it is used only to choose the icon for each day row.
   */
  private val absenceTypeProvider by inject<AbsenceTypeProvider>()

  private val absenceGroupId: String by lazy {
    arguments!!.getString(KEY_ABSENCE_GROUP_ID) ?: ""
  }

  /**
   * Parsed from the JSON argument on first access. It is null when the argument is absent, and
   * also when parsing throws, in which case the exception is logged first. The map is forwarded as
   * is to the period edit screen.
   */
  private val moduleVariationConfig: Map<String, Any>? by lazy {
    val gson = GsonParser.getSingleton()
    arguments!!.getString(KEY_MODULE_VARIATION_CONFIG)?.let {
      try {
        return@lazy gson.gson.fromJson<Map<String, Any>>(it, object : TypeToken<Map<String, Any>>() {}.type)
      } catch (e: Exception) {
        ServiceProvider.get(LoggingService::class.java).log(gson, e)
      }

      return@lazy null
    }
  }

  private val moduleVariation: String by lazy {
    (moduleVariationConfig!!["translation_prefix"] as? String)!!
  }

  // Kept in the arguments as JSON, so a fragment the system restores still has it.
  private val absencePeriodGroup: AbsencePeriodGroup by lazy {
    GsonParser.getSingleton().gson.fromJson(arguments!!.getString(KEY_ABSENCE_PERIOD_GROUP), AbsencePeriodGroup::class.java)
  }

  companion object {
    const val KEY_ABSENCE_GROUP_ID = "absence_group_id"
    const val KEY_MODULE_VARIATION_CONFIG = "variation_config"
    const val KEY_ABSENCE_PERIOD_GROUP = "absence_period_group"

    /**
     * Every value is stored as a String. The config and the group are serialized with the shared
     * Gson instance so that the lazy properties above can parse them back.
     */
    fun createInstance(absencePeriodGroup: AbsencePeriodGroup,
                       absenceGroupId: String,
                       moduleVariationConfig: Map<String, Any>?): RequestEditOverviewFragment {

      return RequestEditOverviewFragment().apply {
        arguments = Bundle().apply {
          putString(KEY_ABSENCE_GROUP_ID, absenceGroupId)
          putString(KEY_MODULE_VARIATION_CONFIG, GsonParser.getSingleton().GsonDataToString(moduleVariationConfig))
          putString(KEY_ABSENCE_PERIOD_GROUP, GsonParser.getSingleton().GsonDataToString(absencePeriodGroup))
        }
      }
    }
  }

  override fun getScreenName(): String = "screen_module_absences_edit_overview"


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(co.selrania.android.spencer.absences.R.layout.absence_edit_overview_fragment, container, false)
  }

  /**
   * loadItems runs after super and after the layout is inflated, so the synthetic lst_items lookup
   * finds the view.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    loadItems()
  }

  /**
   * Load the list of components to display
   */
  private fun loadItems() {
    // Ten is only the initial capacity; the list grows to hold every period's rows.
    val componentModels = ArrayList<ComponentModel>(10).apply {
      addAll(generateHeaders())
    }

    // Periods of an unknown absence type are dropped. Each remaining period becomes its own
    // component list, join is given a one-element divider list, and flatten turns the result into
    // a single list.
    val joinedComponents =
        absencePeriodGroup.periods.filterNot { it.absenceType.isUnknown }
                .map { absencePeriod ->
                  generatePeriodComponents(absencePeriodGroup, absencePeriod)
                }.join(listOf(DividerModel(0f, 8f, 8f))).flatten()

    componentModels.addAll(joinedComponents)

    // The list is vertical and not reversed, so the headers appear at the top.
    lst_items.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    val allComponentTypes = ComponentLibrary.getAllTypes()

    // The context!! call requires the fragment to be attached, which holds during onViewCreated.
    val componentsRvAdapter = MultiTypeBindableRecyclerViewAdapter(context!!, allComponentTypes, componentModels)


    lst_items.adapter = componentsRvAdapter

    // The second argument is used as an index into the adapter's collection. Because of getOrNull
    // and the safe cast, taps on the headings, dividers or rows whose datamodel is null do
    // nothing. Only rows of supported periods carry the period.
    componentsRvAdapter.setItemClickListener { _, viewModel ->
      val absencePeriod = componentsRvAdapter.collection?.getOrNull(viewModel)?.datamodel as? AbsencePeriod
      absencePeriod?.let { editAbsencePeriod(it) }
    }

    SlideInMaterialAnimation(lst_items as ViewGroup, lst_items)
  }

  /**
   * The config is passed on as parsed, so a missing config reaches the next screen as null.
   */
  private fun editAbsencePeriod(absencePeriod: AbsencePeriod) {
    getModalActivity()?.replaceFragment(
      RequestEditAbsencePeriodFragment.createInstance(absencePeriod, absenceGroupId, moduleVariationConfig),
      true)
  }

  /**
   * Generate a list of headers for the overview page
   */
  private fun generateHeaders(): List<ComponentModel> {
    // A title row in Heading2 style, followed by a subtitle row in Paragraph1 style.
    return listOf(
      SingleLineModel(getString(co.selrania.android.spencer.absences.R.string.module_absences_edit_overview_title), SingleLineTextStyle.Heading2),
      SingleLineModel(getString(co.selrania.android.spencer.absences.R.string.module_absences_edit_overview_subtitle), SingleLineTextStyle.Paragraph1)
    )
  }

  /**
   * Generate the components that represent a period: a header followed by one line per day
   */
  private fun generatePeriodComponents(periodGroup: AbsencePeriodGroup,
                                       period: AbsencePeriod): List<ComponentModel> {
    // The chevron is shown only for supported periods. For other periods the ImageViewSource is
    // given a null style.
    val periodGroupHeader = SubHeaderIconRight(
      title = period.absenceType.label,
      image = ImageViewSource(if (isSupported(period)) ImageViewStyle(co.selrania.android.spencer.absences.R.drawable.ico_chevron, co.selrania.android.spencer.absences.R.color.icons) else null))

    // The click listener reads the datamodel back. A null datamodel together with DISABLED makes
    // the header of an unsupported period inert.
    if (isSupported(period)) {
      periodGroupHeader.datamodel = period
      periodGroupHeader.enabled = IsEnabled.ENABLED_WITH_CLICK
    } else {
      periodGroupHeader.datamodel = null
      periodGroupHeader.enabled = IsEnabled.DISABLED
    }

    // Display each line that represents a day in the selected period
    val periodComponents: List<ComponentModel> = period.days.map { day ->
      val dateTime = SpencerDateTimeFormat.print(day)

      // The icon is looked up by the type's groupId and by the duration derived from the shift,
      // with null as the last argument. The tint is neutral_5 when any non-working period of the
      // group contains the day, and icons_highlight otherwise.
      SingleLineDetailIconsModel(
        dateTime, "", SingleLineTextStyle.Heading,
        ImageViewStyle(absenceTypeProvider.findDrawableResourceIdForGroupIdOrDefault(period.absenceType.groupId, AbsenceTypeProvider.AbsenceRequestDuration.fromPeriodShift(period.shift), null),
                       if (periodGroup.nonWorkingPeriods.any { it.containsDay(day) }) co.selrania.android.spencer.absences.R.color.neutral_5 else co.selrania.android.spencer.absences.R.color.icons_highlight),
        null).apply {
        // These are the same rules as for the header, so a tap on any day row of a supported
        // period opens that period.
        datamodel = if (isSupported(period)) period else null
        enabled = if (isSupported(period)) IsEnabled.ENABLED_WITH_CLICK else IsEnabled.DISABLED
      }
    }

    // One slot beyond the day rows is reserved for the header, which goes first.
    return ArrayList<ComponentModel>(periodComponents.size + 1).apply {
      // Add the header for the period we're currently listing
      add(periodGroupHeader)

      // Add the components that represent each day in the period
      addAll(periodComponents)
    }
  }

  /**
   * Only periods with a known shift can be edited
   */
  private fun isSupported(absencePeriod: AbsencePeriod): Boolean {
    // Because this when is used as an expression without an else branch, it must cover every shift
    // value. UNKNOWN is the only one that cannot be edited.
    return when (absencePeriod.shift) {
      AbsencePeriodShift.AM, AbsencePeriodShift.PM, AbsencePeriodShift.AMPM, AbsencePeriodShift.PARTIAL -> true
      AbsencePeriodShift.UNKNOWN -> false
    }
  }

}
