/*
 * A bar chart: its id, optional category and bar definitions.
 */
package com.prirorel.report.model.definition

data class BarChartDefinition(
    override val id: Int,
    val categoryId: String?,
    val barChartItemDefinitions: List<BarChartItemDefinition>
) : Id
