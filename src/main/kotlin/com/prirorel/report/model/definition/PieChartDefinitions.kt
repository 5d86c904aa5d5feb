/*
 * Immutable record; every field except colorHex is declared by shared property interfaces.
 */
package com.prirorel.report.model.definition

data class PieChartDefinitions(
    override val id: Int,
    override val chartId: Int,
    override val name: String,
    override val description: String,
    val colorHex: String,
    override val fhirPath: String,
) : Id, ChartId, Name, Description, FhirPath {}
