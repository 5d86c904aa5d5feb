package com.prirorel.report.model.definition

/**
 * One cell of a summary page: fixed content, or the value of its fhirPath.
 */
data class SummaryColumnItem(
    val rowSpan: Int = 1,
    val colSpan: Int = 1,
    var content: String? = null,
    val fhirPath: FhirPathTransformation? = null,
    val bold: Boolean = false
)
