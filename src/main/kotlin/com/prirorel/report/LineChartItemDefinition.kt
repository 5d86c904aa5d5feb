/*
 * Describes one chart line: its own id, the chart it belongs to, legend color and title, number
 * format, and a FhirPath expression.
 */
package com.prirorel.report

data class LineChartItemDefinition(
    val id: Int,
    val name: String,
    val chartId: Int,
    val legendColorHex: String,
    val legendTitle: String,
    val description: String,
    val numberFormat: String,
    val fhirPath: FhirPath,
)
