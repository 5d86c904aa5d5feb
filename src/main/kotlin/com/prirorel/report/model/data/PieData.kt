/*
 * Holds one pie entry with title, legendHex, string value, orgId, id and chartId.
 */
package com.prirorel.report.model.data

data class PieData(
    val title: String,
    val legendHex: String,
    override val id: Int,
    override val chartId: Int,
    override val value: String,
    override val orgId: String
) : Id, OrgId, Value, ChartId
