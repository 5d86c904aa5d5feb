/*
 * Holds an Int id, a title and a list of LineChartItemDefinition entries.
 */
package com.prirorel.report

data class LineChart(
    val id: Int,
    val title: String,
    val lineChartItemDefinitions: List<LineChartItemDefinition>
)
