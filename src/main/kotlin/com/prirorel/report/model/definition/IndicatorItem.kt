/*
 * One indicator: its id and the FHIRPath transformation computing it.
 */
package com.prirorel.report.model.definition

data class IndicatorItem(
    override val id: Int,
    val fhirPath: FhirPathTransformation
) : Id
