package com.prirorel.report.model.data

/**
 * One computed pie slice of an organization.
 */
data class PieChartItem(
    override val id: Int,
    override val orgId: String,
    val header: String,
    val title: String,
    override val value: String,
    override val chartId: Int,
    val legendHex: String
) : Id, OrgId, Value, ChartId
