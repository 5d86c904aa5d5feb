/*
 * A line chart: its id, optional category and one definition per line.
 */
package com.prirorel.report.model.definition

data class LineChart(
    override val id: Int,
    val categoryId: String?,
    val lineChartItemDefinitions: List<LineChartItemDefinition>
) : Id
