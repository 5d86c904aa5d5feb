/*
 * Bundles an Int id, five strings and one FhirPath, compared by value.
 */
package com.prirorel.report

data class IndicatorItem(
    val id: Int,
    val name: String,
    val description: String,
    val redYellow: String,
    val yellowGreen: String,
    val numberFormat: String,
    val fhirPath: FhirPath
)
