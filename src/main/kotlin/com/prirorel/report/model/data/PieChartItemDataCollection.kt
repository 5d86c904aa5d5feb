package com.prirorel.report.model.data

/**
 * The slices of one pie chart category for a day.
 */
data class PieChartItemDataCollection(
    val categoryId: String,
    val items: List<PieChartItem>
)
