/*
 * Holds a list of BarComponent entries together with integer id and chartId.
 */
package com.prirorel.report.model.data

data class BarData(
    val barComponentData: List<BarComponent>,
    override val id: Int,
    override val chartId: Int
) : Id, ChartId
