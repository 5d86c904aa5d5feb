package com.prirorel.report

/**
 * One FHIRPath operand, or two joined by an arithmetic operator.
 */
data class FhirPath(val operand: List<String>, val operator: String? = null)
