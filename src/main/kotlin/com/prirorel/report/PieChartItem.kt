/*
 * Holds one pie-chart slice: organization id, title, text value, chart id and legend color.
 */
package com.prirorel.report

data class PieChartItem(
    val id: Int,
    val orgId: String,
    val title: String,
    val value: String,
    val chartId: Int,
    val legendHex: String,
)
