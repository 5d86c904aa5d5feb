/*
 * Defines one named item of a chart, tied to it by chartId, with its bar components.
 */
package com.prirorel.report

data class BarChartItemDefinition(
    val id: Int,
    val chartId: Int,
    val name: String,
    val barComponentList: List<BarComponent>
)
