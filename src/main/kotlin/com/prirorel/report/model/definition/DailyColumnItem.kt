/*
 * One register column: its name and the FHIRPath that fills it.
 */
package com.prirorel.report.model.definition

data class DailyColumnItem(
    val columnName: String,
    val fhirPath: FhirPathTransformation
)
