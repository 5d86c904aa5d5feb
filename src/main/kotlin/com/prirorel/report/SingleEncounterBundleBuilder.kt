/*
 * Builds a bundle for one encounter: the encounter entry goes in at once, then a coroutine
 * launched in the receiving scope appends the patient, the observations, conditions and procedures
 * for the encounter, that patient's immunizations on the encounter's date that reference it, and
 * its questionnaire responses. These fetches run one after another in that order. The bundle is
 * returned before the coroutine finishes, so it keeps growing after the caller receives it.
 * Callers must wait for the scope's children to complete before treating it as complete.
 */
package com.prirorel.report

import ca.uhn.fhir.rest.param.ParamPrefixEnum
import com.prirorel.report.filters.DateFilter
import com.prirorel.report.filters.EncounterFilter
import com.prirorel.report.filters.ImmunizationFilter
import com.prirorel.report.filters.LogicalIdFilter
import com.prirorel.report.filters.ResourceTypeFilter
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Bundle.BundleEntryComponent
import org.hl7.fhir.r4.model.Encounter
import org.hl7.fhir.r4.model.Enumerations.ResourceType
import org.hl7.fhir.r4.model.Immunization

class SingleEncounterBundleBuilder(
    private val bundleEntryComponent: BundleEntryComponent,
    private val impl: ReportMetaDataGenImpl
) {
    /**
     * Not a suspend function because it fetches nothing itself; it only schedules the fetch
     * coroutine as a child of the receiver, so a fetch failure is reported through that scope's
     * job rather than thrown from this call.
     */
    operator fun CoroutineScope.invoke(): Bundle {

        val singleEncounterBundle = Bundle()
        // Throws ClassCastException when the entry's resource is not an Encounter; the same entry
        // object then becomes the bundle's first entry.
        val encounterResource = bundleEntryComponent.resource as Encounter
        val encounterId: String = encounterResource.idElement.idPart
        // Keeps only the id part of the subject reference, so Patient/42 becomes 42, which drives
        // both the patient lookup and the immunization filter.
        val patientId: String = encounterResource.subject.referenceElement.idPart
        // Day precision in the JVM default time zone, so the immunization date filter matches the
        // whole calendar day of the period start.
        val encounterDate: String =
            SimpleDateFormat("yyyy-MM-dd").format(encounterResource.period.start)
        singleEncounterBundle.entry.add(bundleEntryComponent)
        // The related resources are filled in asynchronously after the bundle is returned
        launch {
            val patientResource =
                impl.fetchBundleByResourceAndIdFilter(
                    ResourceType.PATIENT,
                    LogicalIdFilter(patientId)
                )
            singleEncounterBundle.entry.addAll(patientResource.entry)

            val obsRes =
                impl.fetchBundleByResourceAndIdFilter(
                    ResourceType.OBSERVATION,
                    EncounterFilter(encounterId)
                )
            singleEncounterBundle.entry.addAll(obsRes.entry)

            val conRes = impl.fetchBundleByResourceAndIdFilter(
                ResourceType.CONDITION,
                EncounterFilter(encounterId)
            )
            singleEncounterBundle.entry.addAll(conRes.entry)

            val procedureRes = impl.fetchBundleByResourceAndIdFilter(
                ResourceType.PROCEDURE,
                EncounterFilter(encounterId)
            )
            singleEncounterBundle.entry.addAll(procedureRes.entry)
            // Immunizations are searched by patient and date, not by encounter, so the results are
            // narrowed after fetching.
            val iRes = Bundle()
            val filters = mutableListOf(
                ResourceTypeFilter(ResourceType.IMMUNIZATION),
                ImmunizationFilter(patientId),
                DateFilter(encounterDate, ParamPrefixEnum.EQUAL)
            )
            val immunizationDataItemDefinition = DataItemDefinitionImpl(filters)
            val immunUrl = impl.composeUrlByDataItemDefinition(immunizationDataItemDefinition)
            // iRes is handed in and read back below, so the search results land in it rather than
            // in a return value.
            impl.fetchBundleBySearchUrl(iRes, immunUrl)
            // Keeps only immunizations whose encounter reference is exactly Encounter/ plus the
            // id; an absolute, versioned or missing reference is dropped.
            iRes.entry.removeIf { (it.resource as Immunization).encounter.reference != "Encounter/$encounterId" }

            singleEncounterBundle.entry.addAll(iRes.entry)
            val qres = impl.fetchBundleByResourceAndIdFilter(
                ResourceType.QUESTIONNAIRERESPONSE,
                EncounterFilter(encounterId)
            )
            singleEncounterBundle.entry.addAll(qres.entry)

        }


        return singleEncounterBundle
    }

}

/**
 * The bundle of one encounter and its related resources, built in the receiving scope.
 */
internal fun CoroutineScope.getResourcesMappedBySingleEncounter(
    bundleEntryComponent: BundleEntryComponent,
    impl: ReportMetaDataGenImpl
): Bundle = with(SingleEncounterBundleBuilder(bundleEntryComponent, impl)) { invoke() }
