/*
 * One line of a chart, valued by its FHIRPath transformation.
 */
package com.prirorel.report.model.definition

data class LineChartItemDefinition(
    override val id: Int,
    val fhirPath: FhirPathTransformation
) : Id
