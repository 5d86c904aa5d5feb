/*
 * Wraps each per-category loader of ReportGeneratorContextImpl in a task that takes the shared
 * response map, the encounter entry and its ids. The tag-gated tasks check the codes on the
 * entry's own Encounter meta through whenTagged. antenatalTask has only the encounter id, so it
 * asks the server whether that encounter carries an antenatal tag. Tasks that take a mother entry
 * wrap it in a fresh holder before the call.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.ANC_REGISTRATION
import com.prirorel.report.ReportGeneratorContextImpl.Companion.ANC_VISIT_AND_VITALS
import com.prirorel.report.ReportGeneratorContextImpl.Companion.CHILDBIRTH_REGISTRATION
import com.prirorel.report.ReportGeneratorContextImpl.Companion.CHILD_GROWTH_MONITORING
import com.prirorel.report.ReportGeneratorContextImpl.Companion.CHILD_IMMUNIZATION
import com.prirorel.report.ReportGeneratorContextImpl.Companion.COMMUNITY_IMMUNIZATION
import com.prirorel.report.ReportGeneratorContextImpl.Companion.FAMILY_PLANNING
import com.prirorel.report.ReportGeneratorContextImpl.Companion.IN_PATIENT
import com.prirorel.report.ReportGeneratorContextImpl.Companion.LABOUR_AND_DELIVERY
import com.prirorel.report.ReportGeneratorContextImpl.Companion.OUT_PATIENT
import com.prirorel.report.ReportGeneratorContextImpl.Companion.POSTNATAL
import com.prirorel.report.ReportGeneratorContextImpl.Companion.SOT_MEASLES
import com.prirorel.report.ReportGeneratorContextImpl.Companion.TETANUS_DIPHTHERIA
import com.prirorel.report.filters.LogicalIdFilter
import com.prirorel.report.filters.TagFilter
import kotlin.jvm.internal.Ref
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Encounter
import org.hl7.fhir.r4.model.Enumerations

// The category tasks that resourcesMappedBySingleEncounter launches for one encounter. Patient
// bio data is gathered for every encounter; each other category only when the encounter carries
// one of its tag codes (a comma-joined constant names several).

private fun Bundle.BundleEntryComponent.hasTag(codes: String): Boolean =
    (resource as Encounter).meta.tag.any { it.code in codes.split(",") }

/**
 * Runs task only when hasTag finds a match. hasTag casts the entry's resource to Encounter, splits
 * codes on commas, and requires some meta tag code to equal one piece exactly. With codes "A,B", a
 * tag coded "B" runs the task; no tags, a null code or a tag coded "A,B" skip it. A resource that
 * is not an Encounter throws on the cast.
 */
private suspend fun whenTagged(entry: Bundle.BundleEntryComponent, codes: String, task: suspend () -> Unit) {
    if (entry.hasTag(codes)) task()
}

/**
 * Each call builds a new holder around the possibly null mother entry, so no two loader calls
 * share one holder.
 */
private fun motherRef(mother: Bundle.BundleEntryComponent?) =
    Ref.ObjectRef<Bundle.BundleEntryComponent?>().apply { element = mother }

/**
 * Has no tag check, so every call reaches the loader, and the mother goes in a holder of its own.
 */
internal suspend fun patientBioDataTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent,
    context: ReportGeneratorContextImpl, patientId: String, mother: Bundle.BundleEntryComponent?
) = context.addPatientBioDataResources(response, entry, patientId, motherRef(mother))

/** Only the encounter's id is at hand here, so its antenatal tags are asked of the server. */
internal suspend fun antenatalTask(
    response: MutableMap<String, Bundle>, patientId: String,
    context: ReportGeneratorContextImpl, encounterId: String, encounterDate: String
) {
    // Searches Encounter by _id and by a _tag list of both antenatal codes. In a FHIR token search
    // a comma means any of them, so an entry comes back only when this encounter carries at least
    // one.
    val antenatalEncounter = context.fetchBundleByResourceAndFilters(
        Enumerations.ResourceType.ENCOUNTER,
        listOf(LogicalIdFilter(encounterId), TagFilter("$ANC_REGISTRATION,$ANC_VISIT_AND_VITALS"))
    )
    // An empty result means the encounter has neither antenatal tag and nothing is loaded; the
    // search itself runs on every call.
    if (antenatalEncounter.entry.isNotEmpty()) {
        // Unlike the other loaders, this one gets no entry, as this task has none to pass.
        context.loadAntenatalBundles(response, patientId, encounterId, encounterDate)
    }
}

/**
 * This task and the three after it take encounterId before patientId, the reverse of the
 * mother-taking tasks below. All are Strings, so a swapped call still compiles.
 */
internal suspend fun labourAndDeliveryTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent,
    context: ReportGeneratorContextImpl, encounterId: String, patientId: String, encounterDate: String
) = whenTagged(entry, LABOUR_AND_DELIVERY) {
    // The loader takes encounterId then patientId, the same order the task received them in.
    context.loadLabourAndDeliveryBundles(response, entry, encounterId, patientId, encounterDate)
}

internal suspend fun postnatalTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent,
    context: ReportGeneratorContextImpl, encounterId: String, patientId: String, encounterDate: String
) = whenTagged(entry, POSTNATAL) {
    context.addPostnatalEncounterBundle(response, entry, encounterId, patientId, encounterDate)
}

internal suspend fun tetanusDiphtheriaTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent,
    context: ReportGeneratorContextImpl, encounterId: String, patientId: String, encounterDate: String
) = whenTagged(entry, TETANUS_DIPHTHERIA) {
    context.addTetanusDiphtheriaEncounterBundle(response, entry, encounterId, patientId, encounterDate)
}

internal suspend fun familyPlanningTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent,
    context: ReportGeneratorContextImpl, encounterId: String, patientId: String, encounterDate: String
) = whenTagged(entry, FAMILY_PLANNING) {
    context.addFamilyPlanningEncounterBundle(response, entry, encounterId, patientId, encounterDate)
}

/**
 * From here each task also takes the mother entry and passes patientId, the mother holder,
 * encounterId and encounterDate, in that order.
 */
internal suspend fun birthRegisterTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent, context: ReportGeneratorContextImpl,
    patientId: String, mother: Bundle.BundleEntryComponent?, encounterId: String, encounterDate: String
) = whenTagged(entry, CHILDBIRTH_REGISTRATION) {
    context.addBirthRegisterEncounterBundle(response, entry, patientId, motherRef(mother), encounterId, encounterDate)
}

internal suspend fun childImmunizationTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent, context: ReportGeneratorContextImpl,
    patientId: String, mother: Bundle.BundleEntryComponent?, encounterId: String, encounterDate: String
) = whenTagged(entry, CHILD_IMMUNIZATION) {
    // As in every mother-taking task, a null mother is passed on inside the holder, not dropped.
    context.addChildImmunizationEntries(response, entry, patientId, motherRef(mother), encounterId, encounterDate)
}

internal suspend fun inPatientTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent, context: ReportGeneratorContextImpl,
    patientId: String, mother: Bundle.BundleEntryComponent?, encounterId: String, encounterDate: String
) = whenTagged(entry, IN_PATIENT) {
    context.addInPatientEntries(response, entry, patientId, motherRef(mother), encounterId, encounterDate)
}

internal suspend fun childGrowthMonitoringTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent, context: ReportGeneratorContextImpl,
    patientId: String, mother: Bundle.BundleEntryComponent?, encounterId: String, encounterDate: String
) = whenTagged(entry, CHILD_GROWTH_MONITORING) {
    context.addChildGrowthMonitoringResources(response, entry, patientId, motherRef(mother), encounterId, encounterDate)
}

internal suspend fun communityImmunizationTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent, context: ReportGeneratorContextImpl,
    patientId: String, mother: Bundle.BundleEntryComponent?, encounterId: String, encounterDate: String
) = whenTagged(entry, COMMUNITY_IMMUNIZATION) {
    context.addCommunityImmunizationEntries(response, entry, patientId, motherRef(mother), encounterId, encounterDate)
}

internal suspend fun outPatientTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent, context: ReportGeneratorContextImpl,
    patientId: String, mother: Bundle.BundleEntryComponent?, encounterId: String, encounterDate: String
) = whenTagged(entry, OUT_PATIENT) {
    context.addOutPatientEntries(response, entry, patientId, motherRef(mother), encounterId, encounterDate)
}

internal suspend fun sotMeaslesTask(
    response: MutableMap<String, Bundle>, entry: Bundle.BundleEntryComponent, context: ReportGeneratorContextImpl,
    patientId: String, mother: Bundle.BundleEntryComponent?, encounterId: String, encounterDate: String
) = whenTagged(entry, SOT_MEASLES) {
    context.addSotMeaslesEntries(response, entry, patientId, motherRef(mother), encounterId, encounterDate)
}
