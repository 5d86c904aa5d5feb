/*
 * Records an indicator's string value for an orgId over a from/to string range.
 */
package com.prirorel.report.model.data

data class ScoreCardData(
    val indicatorId: Int,
    override val orgId: String,
    override val value: String,
    override val from: String,
    override val to: String
) : OrgId, Value, Date
