/*
 * One table entry: its id and the FHIRPath transformation filling it.
 */
package com.prirorel.report.model.definition

data class TabularItem(
    override val id: Int,
    val fhirPath: FhirPathTransformation
) : Id
