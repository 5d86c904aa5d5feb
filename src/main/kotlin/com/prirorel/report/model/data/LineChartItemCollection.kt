package com.prirorel.report.model.data

/**
 * One line chart's points for a day, one per line.
 */
data class LineChartItemCollection(
    override val chartId: Int,
    val categoryId: String?,
    val value: List<LineChartItem>
) : ChartId
