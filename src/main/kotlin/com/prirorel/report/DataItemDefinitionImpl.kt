/*
 * Carries one data item's search as the filters that compose its URL.
 */
package com.prirorel.report

data class DataItemDefinitionImpl(override val fhirSearch: List<Filter>) : DataItemDefinition
