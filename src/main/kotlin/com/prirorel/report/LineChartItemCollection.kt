/*
 * Groups line-chart items under one chart id; the item list may be empty.
 */
package com.prirorel.report

data class LineChartItemCollection(
    val chartId: Int,
    val value: List<LineChartItem>,
)
