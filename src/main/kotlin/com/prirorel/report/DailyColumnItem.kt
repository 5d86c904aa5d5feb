/*
 * Pairs a column name with a FHIR path string; both fields are mutable.
 */
package com.prirorel.report

data class DailyColumnItem (
    var columnName: String,
    var fhirPath: String
)
