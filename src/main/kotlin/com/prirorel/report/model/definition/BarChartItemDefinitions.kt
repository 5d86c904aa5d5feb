/*
 * Middle level of the bar chart tree; chartId refers back to the owning chart.
 */
package com.prirorel.report.model.definition

data class BarChartItemDefinitions(
    override val id: Int,
    override val chartId: Int,
    override val name: String,
    val barComponentList: List<BarComponents>
) : Id, ChartId, Name
