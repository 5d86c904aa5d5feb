package com.prirorel.report.model.definition

/**
 * A table of noOfCols columns, its cells filled in reading order.
 */
data class SummaryPage(
    val noOfCols: Int,
    val items: MutableList<SummaryColumnItem>
)
