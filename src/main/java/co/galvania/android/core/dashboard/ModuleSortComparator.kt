/*
 * Orders modules by the sort index that ModuleManager gives each one, smallest first. Both
 * arguments are cast to AbstractModule, so other element types throw ClassCastException.
 */
package co.galvania.android.core.dashboard

import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.module.ModuleManager
import kotlin.comparisons.compareValues

class ModuleSortComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    return compareValues(ModuleManager.getModuleSortIndex(o1 as AbstractModule), ModuleManager.getModuleSortIndex(o2 as AbstractModule))
  }
}
