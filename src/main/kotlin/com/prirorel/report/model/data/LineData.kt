/*
 * Groups a list of LineChart entries under a single integer chartId.
 */
package com.prirorel.report.model.data

data class LineData(
    override val chartId: Int,
    val value: List<LineChart>
) : ChartId
