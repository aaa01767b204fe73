package co.galvania.android.core.components.list.twoline.normal

import co.galvania.android.core.components.ComponentModel

/**
 * A small label over its value; [labelValueLines] caps the value's lines (null: no cap).
 */
class TwoLineLabelListitemModel(
    val label: String,
    val labelValue: String?,
    val labelValueLines: Int?
) : ComponentModel()
