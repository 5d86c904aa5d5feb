/*
 * Builds a map from category key to Bundle for one Encounter. It reads the encounter's ids and
 * start date, then finds the patient's first RelatedPerson and the Patient linked to it. It folds
 * in the maps of child encounters tagged DELIVERY_AND_POSTNATAL_BABY that are part of this
 * encounter. It then launches thirteen coroutines in the receiver scope, each given the same
 * response map, and returns that map without waiting for them.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.DELIVERY_AND_POSTNATAL_BABY
import com.prirorel.report.filters.LinkFilter
import com.prirorel.report.filters.PartOfFilterForEncounter
import com.prirorel.report.filters.PatientFilter
import com.prirorel.report.filters.TagFilter
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Encounter
import org.hl7.fhir.r4.model.Enumerations
import org.hl7.fhir.r4.model.RelatedPerson

public suspend fun CoroutineScope.resourcesMappedBySingleEncounter(
    context: ReportGeneratorContextImpl,
    entry: Bundle.BundleEntryComponent): MutableMap<String, Bundle> {

    // The cast throws ClassCastException if the entry holds any other resource type.
    val encounter = entry.resource as Encounter
    val encounterId = encounter.idElement.idPart
    val patientId = encounter.subject.referenceElement.idPart
    // Formats the start instant as year-month-day in the JVM default time zone, and every task
    // below receives that one string.
    val encounterDate = SimpleDateFormat("yyyy-MM-dd").format(encounter.period.start)
    val response = hashMapOf<String, Bundle>()

    val encounterSpecificAsyncResults = mutableListOf<Map<String, Bundle>>()
    var relatedPersonIdFromMotherPatient : Bundle.BundleEntryComponent? = null
    // Takes the first RelatedPerson whose patient matches; getOrNull(0) turns an empty result into
    // null rather than an exception.
    var relatedPersonIdFromPatient = (context.fetchBundleByResourceAndIdFilter(
        Enumerations.ResourceType.RELATEDPERSON,
        PatientFilter(patientId)
    )
        .entry?.getOrNull(0)
            )


    // The linked patient is looked up only when a RelatedPerson exists, so the patient bio data
    // task and the tasks from birth register on can receive null.
    relatedPersonIdFromPatient?.let { person ->
        val id =  (person.resource as RelatedPerson).idElement.idPart
        // The first Patient linked to that RelatedPerson's id, or null when the search returns no
        // entries.
        relatedPersonIdFromMotherPatient = context.fetchBundleByResourceAndIdFilter(
            Enumerations.ResourceType.PATIENT,
            LinkFilter(id)).entry?.getOrNull(0)
    }

    // Both filters are passed together, so a child encounter must carry the tag and point to this
    // encounter as its parent.
    val encounterFilter = listOf(
        TagFilter(DELIVERY_AND_POSTNATAL_BABY),
        PartOfFilterForEncounter(Enumerations.ResourceType.ENCOUNTER, encounterId)
    )

    // Resources of each child encounter are collected one after another
    context.fetchBundleByResourceAndFilters(
            Enumerations.ResourceType.ENCOUNTER,
            encounterFilter
        )
    .entry
    .forEach {

        // Each child encounter's key-to-Bundle map is appended in the order the search returned
        // the encounters.
        encounterSpecificAsyncResults.add(context.getResourcesMappedBySingleEncounterAsync(it))
    }

    // Merge the child encounter bundles into the response, appending entries for known categories
    for(e in encounterSpecificAsyncResults){
        // For a key already present, the child's entries are appended to the existing Bundle
        // object in place. For example, two children returning 2 and 3 entries under one key leave
        // a single Bundle with 5.
        e.forEach {entry ->
            if(response.contains(entry.key)) {
                response[entry.key]?.let { bundle ->
                    bundle.entry.addAll(entry.value.entry)
                    response[entry.key] = bundle
                }
            } else {
                // The first child to supply a key has its Bundle stored as is, so later children's
                // entries are added to that same object.
                response[entry.key] = entry.value
            }
        }
    }
    // launch returns at once, so the tasks below run alongside each other and may still be writing
    // into response after the return; callers see the full map only once the scope's children
    // finish.
    launch {
        patientBioDataTask(response, entry, context, patientId, relatedPersonIdFromMotherPatient)
    }
    launch {
        antenatalTask(response, patientId, context, encounterId, encounterDate)
    }
    launch {
        labourAndDeliveryTask(response, entry, context, encounterId, patientId, encounterDate)
    }
    launch {
        postnatalTask(response, entry, context, encounterId, patientId, encounterDate)
    }
    launch {
        tetanusDiphtheriaTask(response, entry, context, encounterId, patientId, encounterDate)
    }
    launch {
        familyPlanningTask(response, entry, context, encounterId, patientId, encounterDate)
    }

    launch {
        birthRegisterTask(response, entry, context, patientId, relatedPersonIdFromMotherPatient, encounterId, encounterDate)
    }

    launch {
        childImmunizationTask(response, entry, context, patientId, relatedPersonIdFromMotherPatient, encounterId, encounterDate)
    }
    launch {
        inPatientTask(response, entry, context, patientId, relatedPersonIdFromMotherPatient, encounterId, encounterDate)
    }
    launch {
        childGrowthMonitoringTask(response, entry, context, patientId, relatedPersonIdFromMotherPatient, encounterId, encounterDate)
    }
    launch {
        communityImmunizationTask(response, entry, context, patientId, relatedPersonIdFromMotherPatient, encounterId, encounterDate)
    }
    launch {
        outPatientTask(response, entry, context, patientId, relatedPersonIdFromMotherPatient, encounterId, encounterDate)
    }
    launch {
        sotMeaslesTask(response, entry, context, patientId, relatedPersonIdFromMotherPatient, encounterId, encounterDate)
    }
    return response

}
