/*
 * Describes one pie-chart slice by its id, owning chart id, color hex and FhirPath expression.
 */
package com.prirorel.report

data class PieChartDefinition(
    val id: Int,
    val chartId: Int,
    val name: String,
    val description: String,
    val colorHex: String,
    val fhirPath: FhirPath,
)
