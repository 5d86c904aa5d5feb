/*
 * Requires implementers to expose a read-only list of Filter values.
 */
package com.prirorel.report

interface DataItemDefinition {
    val fhirSearch: List<Filter>
}
