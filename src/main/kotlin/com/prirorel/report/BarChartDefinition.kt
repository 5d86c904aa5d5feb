/*
 * Describes one bar chart by id, title and description, with its item definitions.
 */
package com.prirorel.report

data class BarChartDefinition (
    val id: Int,
    val title: String,
    val description: String,
    val barChartItemDefinitions: List<BarChartItemDefinition>
)
