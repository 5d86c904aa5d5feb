package com.prirorel.report.filters

import com.prirorel.report.Filter
import org.hl7.fhir.r4.model.Enumerations

/**
 * Starts the search of one resource type: "/Encounter?".
 */
class ResourceTypeFilter(private val resourceType: Enumerations.ResourceType) : Filter {
    /**
     * The trailing "?" lets the next parameter join without "&". For example, "base" with
     * Immunization gives "base/Immunization?".
     */
    override fun compose(url: String): String = "$url/${resourceType.toCode()}?"
}
