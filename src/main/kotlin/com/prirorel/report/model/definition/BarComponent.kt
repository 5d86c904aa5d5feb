/*
 * One bar component, valued by its FHIRPath transformation.
 */
package com.prirorel.report.model.definition

data class BarComponent(
    override val id: Int,
    val fhirPath: FhirPathTransformation
) : Id
