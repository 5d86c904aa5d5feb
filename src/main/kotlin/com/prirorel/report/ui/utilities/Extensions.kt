package com.prirorel.report.ui.utilities

import com.prirorel.report.AmpersandPrefix
import com.prirorel.report.OrgType
import org.hl7.fhir.r4.model.Address
import org.hl7.fhir.r4.model.Base
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Coding
import org.hl7.fhir.r4.model.HumanName
import org.hl7.fhir.r4.model.Identifier
import org.hl7.fhir.r4.model.Organization
import org.hl7.fhir.r4.model.Quantity
import org.hl7.fhir.r4.model.Reference

/**
 * A FHIR value as readable text: a primitive by its value, a complex value by its readable parts.
 */
fun Base.asStringValue(): String =
    when (this) {
        is HumanName -> nameAsSingleString
        is Address -> text ?: (line.map { it.value } + listOf(city, district, state, postalCode, country))
            .filterNot { it.isNullOrBlank() }.joinToString(", ")
        is CodeableConcept -> text ?: coding.joinToString { it.asStringValue() }
        is Coding -> display ?: code ?: ""
        is Quantity -> listOfNotNull(value?.toPlainString(), unit).joinToString(" ")
        is Identifier -> value ?: ""
        is Reference -> reference ?: display ?: ""
        else -> if (isPrimitive) primitiveValue() ?: "" else ""
    }

/**
 * A link counts as next only when its relation is exactly Bundle.LINK_NEXT.
 */
fun List<Bundle.BundleLinkComponent>.containsNext(): Boolean = any { it.relation == Bundle.LINK_NEXT }

/**
 * Throws NoSuchElementException when there is no next link, so callers check containsNext() first.
 */
fun List<Bundle.BundleLinkComponent>.getNextUrl(): String = first { it.relation == Bundle.LINK_NEXT }.url

/**
 * Joined search fragments ("a=1&b=2") as parameters to append to a search URL ("&a=1&b=2").
 */
fun formatFhirSearchString(fhirSearch: String): String =
    fhirSearch.split("&").filter { it.isNotBlank() }.joinToString("", transform = AmpersandPrefix)

/**
 * The level of the organization, from the codes of its type; null when none is known.
 */
fun Organization.toOrgType(): OrgType? =
    OrgType.values().firstOrNull { orgType -> type.any { it.coding.any { coding -> coding.code == orgType.code } } }
