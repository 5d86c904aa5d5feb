/*
 * Shared by BarData, LineData and PieData, each exposing a read-only integer chartId.
 */
package com.prirorel.report.model.data

interface ChartId {
    val chartId: Int
}
