package co.galvania.android.core.components.loading

import co.galvania.android.core.components.ComponentModel

/**
 * A list row that shows a spinner while more rows load.
 */
open class LoadingListCell : ComponentModel()
