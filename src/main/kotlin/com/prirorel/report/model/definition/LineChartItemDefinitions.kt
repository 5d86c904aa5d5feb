/*
 * One line of a line chart, with legend, number format and fhirPath; chartId refers back to the
 * owning chart.
 */
package com.prirorel.report.model.definition

data class LineChartItemDefinitions(
    override val id: Int,
    override val name: String,
    override val chartId: Int,
    override val legendColorHex: String,
    val legendTitle: String,
    override val description: String,
    val numberFormat: String,
    override val fhirPath: String
) : Id, Name, ChartId, LegendColorHex, Description, FhirPath
