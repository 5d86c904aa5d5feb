package com.prirorel.report.model.data

/**
 * One bar chart's bars for a day.
 */
data class BarChartItemDataCollection(
    override val id: Int,
    val categoryId: String?,
    val barComponentCategory: List<BarComponentCategory>
) : Id
