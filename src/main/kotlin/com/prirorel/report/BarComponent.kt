/*
 * Defines one bar component: its legend text, hex colour, owning item id and a FhirPath.
 */
package com.prirorel.report

data class BarComponent(
    val id: Int,
    val barChartItemId: Int,
    val legendText: String,
    val legendColorHex: String,
    val fhirPath: FhirPath
)
