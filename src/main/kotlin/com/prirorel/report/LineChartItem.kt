/*
 * One line-chart point: line id, a text value, and optional from/to bounds defaulting to null.
 */
package com.prirorel.report

data class LineChartItem(
    val lineId: Int,
    val value: String,
    val from: String? = null,
    val to: String? = null
)
