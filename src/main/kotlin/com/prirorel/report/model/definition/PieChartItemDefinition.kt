/*
 * One pie slice: its chart, name, header, colour and the FHIRPath giving its value.
 */
package com.prirorel.report.model.definition

data class PieChartItemDefinition(
    override val id: Int,
    override val chartId: Int,
    override val name: String,
    val header: String,
    val colorHex: String,
    val fhirPath: FhirPathTransformation
) : Id, ChartId, Name
