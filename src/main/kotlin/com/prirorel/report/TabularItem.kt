/*
 * Holds an identified, named item with two threshold strings and a FhirPath.
 */
package com.prirorel.report

data class TabularItem (
    val id: Int, val name: String, val redYellow: String, val yellowGreen: String, val fhirPath: FhirPath
)
