/*
 * Holds one component's value as a string, keyed by id and barChartItemId.
 */
package com.prirorel.report

data class BarComponentData (
    val id: Int,
    val barChartItemId: Int,
    val value: String
)
