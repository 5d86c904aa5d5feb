/*
 * Carries the component values for one chart item, linked to a chart through chartId.
 */
package com.prirorel.report

data class BarChartItemDataCollection(
    val id: Int,
    val chartId: Int,
    val barComponentData: List<BarComponentData>
)
