/*
 * Two-level line chart tree: the chart owns line items directly, with no components level.
 */
package com.prirorel.report.model.definition

data class LineCharts(
    override val id: Int,
    override val title: String,
    val lineChartItemDefinitions: List<LineChartItemDefinitions>
) : Id, Title
