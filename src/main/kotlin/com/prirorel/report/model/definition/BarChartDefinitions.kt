/*
 * Top of the bar chart tree: a chart owns items, and each item owns components.
 */
package com.prirorel.report.model.definition

data class BarChartDefinitions(
    override val id: Int,
    override val title: String,
    override val description: String,
    override val category: String?,
    val barChartItemDefinitions: List<BarChartItemDefinitions>
) : Id, Title, Description, Category
