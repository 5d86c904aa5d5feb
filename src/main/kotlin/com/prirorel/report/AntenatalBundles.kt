/*
 * Collects the antenatal records for one encounter into the bundle stored under ANTENATAL_CATEGORY
 * in the caller's map. Each fetch appends its entries to that same bundle in turn. The bundle is
 * then written back to the map, with the patient resource added only when a vitals or ANC visit
 * questionnaire response was found.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.ANC_REGISTRATION
import com.prirorel.report.ReportGeneratorContextImpl.Companion.ANC_VISIT_AND_VITALS
import com.prirorel.report.ReportGeneratorContextImpl.Companion.ANTENATAL_CATEGORY
import com.prirorel.report.filters.CodeFilter
import com.prirorel.report.filters.CodeNotFilter
import com.prirorel.report.filters.EncounterFilter
import com.prirorel.report.filters.LogicalIdFilter
import com.prirorel.report.filters.SubjectFilter
import com.prirorel.report.filters.TagFilter

import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Enumerations
import org.hl7.fhir.r4.model.QuestionnaireResponse
import org.hl7.fhir.r4.model.ResourceType

// Function to load Antenatal Bundles
internal suspend fun ReportGeneratorContextImpl.loadAntenatalBundles(
    categoryWiseBundle: MutableMap<String, Bundle>,
    patientId: String,
    encounterId: String,
    encounterDate: String,
) {
    // If the map has no bundle for this category yet, a fresh one is made here but not put into
    // the map, so both exits below must store it back.
    val antenatalBundle = categoryWiseBundle.getOrDefault(ANTENATAL_CATEGORY, Bundle())

    // Matches observations with code ANC.B6.DE14 by subject, so they can come from any of the
    // patient's encounters, not just this one.
    val lmpBundleFilter =
        listOf<Filter>(
            SubjectFilter(patientId),
            CodeFilter("ANC.B6.DE14"),
        )
    val lmpBundle = fetchBundleByResourceAndFilters(Enumerations.ResourceType.OBSERVATION, lmpBundleFilter)
    antenatalBundle.entry.addAll(lmpBundle.entry)

    // Excludes ANC.B6.DE14 so the observations already added above are not appended a second time.
    val ancRegistrationBundleFilter =
        listOf<Filter>(
            TagFilter(ANC_REGISTRATION, false),
            EncounterFilter(encounterId),
            CodeNotFilter("ANC.B6.DE14"),
        )
    val ancRegistrationBundle =
        fetchBundleByResourceAndFilters(Enumerations.ResourceType.OBSERVATION, ancRegistrationBundleFilter)
    antenatalBundle.entry.addAll(ancRegistrationBundle.entry)

    // One variable is reused for the observation, condition and procedure fetches; each result is
    // appended before the next fetch replaces it.
    var ancVisitBundle = fetchBundleByTagAndResourceType(ANC_VISIT_AND_VITALS, Enumerations.ResourceType.OBSERVATION, encounterId)
    antenatalBundle.entry.addAll(ancVisitBundle.entry)

    ancVisitBundle =
        fetchBundleByTagAndResourceType(ANC_VISIT_AND_VITALS, Enumerations.ResourceType.CONDITION, encounterId)
    antenatalBundle.entry.addAll(ancVisitBundle.entry)

    ancVisitBundle =
        fetchBundleByTagAndResourceType(ANC_VISIT_AND_VITALS, Enumerations.ResourceType.PROCEDURE, encounterId)
    antenatalBundle.entry.addAll(ancVisitBundle.entry)

    // Immunizations use their own fetch, which also takes the patient and the encounter date.
    ancVisitBundle = fetchBundleByTagAndResourceTypeForImmunization(ANC_VISIT_AND_VITALS, encounterId, patientId, encounterDate)
    antenatalBundle.entry.addAll(ancVisitBundle.entry)

    // Both tags are joined with a comma into a single tag argument.
    val questionnaireResponseBundle =
        fetchBundleByTagAndResourceType(
            "$ANC_REGISTRATION,$ANC_VISIT_AND_VITALS",
            Enumerations.ResourceType.QUESTIONNAIRERESPONSE,
            encounterId,
        )
    antenatalBundle.entry.addAll(questionnaireResponseBundle.entry)

    // Keeps only responses whose questionnaire reference is exactly Questionnaire/vitals or
    // Questionnaire/anc-visit; this list only decides whether the patient is added.
    val questionnaireResponseLists =
        questionnaireResponseBundle.entry.filter {
            it.resource.resourceType == ResourceType.QuestionnaireResponse &&
                (
                    (it.resource as QuestionnaireResponse).questionnaire == "Questionnaire/vitals" ||
                        (it.resource as QuestionnaireResponse).questionnaire == "Questionnaire/anc-visit"
                )
        }

    // Without such responses the bundle is still stored, just without the patient resource.
    if (questionnaireResponseLists.isEmpty()) {
        categoryWiseBundle[ANTENATAL_CATEGORY] = antenatalBundle
        return
    }
    val patientBundle =
        fetchBundleByResourceAndIdFilter(Enumerations.ResourceType.PATIENT, LogicalIdFilter(patientId))
    antenatalBundle.entry.addAll(patientBundle.entry)
    categoryWiseBundle[ANTENATAL_CATEGORY] = antenatalBundle
}
