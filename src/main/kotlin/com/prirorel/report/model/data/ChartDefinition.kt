/*
 * Pairs a chart name with a fhirPath, both kept as plain strings.
 */
package com.prirorel.report.model.data

data class ChartDefinition(
    val name: String,
    val fhirPath: String
)
