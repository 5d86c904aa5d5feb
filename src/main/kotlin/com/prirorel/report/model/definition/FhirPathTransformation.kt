package com.prirorel.report.model.definition

/**
 * A FHIRPath expression and the optional Transformation call, such as "name(1,2)", applied to its
 * values.
 */
data class FhirPathTransformation(
    val expression: String,
    val transformReport: String? = null
)
