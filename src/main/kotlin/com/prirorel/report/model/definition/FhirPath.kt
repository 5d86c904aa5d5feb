/*
 * Property contract for a fhirPath string, shared by bar components and line items.
 */
package com.prirorel.report.model.definition

interface FhirPath {
    val fhirPath: String
}
