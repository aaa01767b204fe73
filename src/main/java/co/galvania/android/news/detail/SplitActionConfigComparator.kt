package co.galvania.android.news.detail

/**
 * Orders map entries by their integer value, highest first.
 */
class SplitActionConfigComparator<T> : Comparator<T> {
  /**
   * Comparing b with a gives descending order; values are truncated to Int.
   */
  @Suppress("UNCHECKED_CAST")
  override fun compare(a: T, b: T): Int = compareValues((b as Map.Entry<*, Number>).value.toInt(),
      (a as Map.Entry<*, Number>).value.toInt())
}
