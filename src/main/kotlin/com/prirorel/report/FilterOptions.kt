/*
 * Immutable id-and-name pair carrying a fhirSearch string, compared by value.
 */
package com.prirorel.report

data class FilterOptions(
    val id: String,
    val name: String,
    val fhirSearch: String

)
