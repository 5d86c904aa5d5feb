package com.prirorel.report.filters

import ca.uhn.fhir.rest.param.ParamPrefixEnum
import com.prirorel.report.Filter
import org.hl7.fhir.r4.model.Enumerations

/**
 * One search parameter, "name=value", joined to the parameters before it with "&".
 */
abstract class SearchParameterFilter(private val name: String, private val value: String) : Filter {
    /**
     * Name and value are inserted as given, without encoding. For example, "b/Patient?" gives
     * "b/Patient?_id=p1", and a second filter then adds "&code=...".
     */
    override fun compose(url: String): String =
        if (url.endsWith("?")) "$url$name=$value" else "$url&$name=$value"
}

/** Resources carrying any of the comma-separated tag codes, or none of them when not is true. */
class TagFilter(codes: String, not: Boolean = false) :
    SearchParameterFilter(if (not) "_tag:not" else "_tag", codes)

/** A date search parameter with its FHIR prefix, such as date=ge2023-01-01. */
class DateFilter(date: String, prefix: ParamPrefixEnum) :
    SearchParameterFilter("date", prefix.value + date)

/**
 * _id takes the bare logical id, with no type prefix.
 */
class LogicalIdFilter(id: String) : SearchParameterFilter("_id", id)

class ServiceProviderFilter(organizationId: String) :
    SearchParameterFilter("service-provider", "Organization/$organizationId")

class EncounterFilter(encounterId: String) : SearchParameterFilter("encounter", "Encounter/$encounterId")

/**
 * This builds the same parameter and value as PatientFilter.
 */
class ImmunizationFilter(patientId: String) : SearchParameterFilter("patient", "Patient/$patientId")

class PatientFilter(patientId: String) : SearchParameterFilter("patient", "Patient/$patientId")

/**
 * It matches by subject, with the value always typed as a Patient reference.
 */
class SubjectFilter(patientId: String) : SearchParameterFilter("subject", "Patient/$patientId")

class CodeFilter(codes: String) : SearchParameterFilter("code", codes)

class CodeNotFilter(codes: String) : SearchParameterFilter("code:not", codes)

class LinkFilter(relatedPersonId: String) : SearchParameterFilter("link", "RelatedPerson/$relatedPersonId")

/**
 * For example, Encounter with "e1" gives part-of=Encounter/e1.
 */
class PartOfFilterForEncounter(resourceType: Enumerations.ResourceType, id: String) :
    SearchParameterFilter("part-of", "${resourceType.toCode()}/$id")
