/*
 * Holds a named value tied to an orgId, with every field a String.
 */
package com.prirorel.report.model.data

data class ChartItem(
    val name: String,
    val value: String,
    val orgId: String
)
