/*
 * Immutable record; only id, name and fhirPath are declared by shared interfaces.
 */
package com.prirorel.report.model.definition

data class TabularItems(
    override val id: Int,
    override val name: String,
    val redYellow: String,
    val yellowGreen: String,
    override val fhirPath: String,
):Id, Name, FhirPath
