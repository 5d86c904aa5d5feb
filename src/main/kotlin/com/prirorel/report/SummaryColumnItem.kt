/*
 * Describes one summary cell by spans; content is reassignable and bold defaults false.
 */
package com.prirorel.report

data class SummaryColumnItem(
    val rowSpan: Int,
    val colSpan: Int,
    var content: String?,
    val fhirPath: String?,
    val transform: List<Transform>?,
    val bold: Boolean = false
)
