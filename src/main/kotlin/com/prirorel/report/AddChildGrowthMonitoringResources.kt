/*
 * Builds the child growth monitoring bundle for one encounter: the patient entry, the mother entry
 * when set, and the encounter's supporting resources. It goes into the shared category map.
 * Patient references are updated before the mother and encounter resources are added. Duplicate
 * patients are removed only at the final write-back.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.CHILD_GROWTH_MONITORING
import com.prirorel.report.ReportGeneratorContextImpl.Companion.CHILD_GROWTH_MONITORING_CATEGORY
import kotlin.jvm.internal.Ref
import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.addChildGrowthMonitoringResources(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: Bundle.BundleEntryComponent,
    patientId: String,
    motherPatient: Ref.ObjectRef<Bundle.BundleEntryComponent?>,
    encounterId: String,
    encounterDate: String
) {
    // getOrDefault does not put the new Bundle into the map, so the assignment at the end is what
    // stores it.
    var childGrowthMonitoringBundle =
        categoryWiseBundle.getOrDefault(
            CHILD_GROWTH_MONITORING_CATEGORY,
            Bundle(),
        )
    // Add the patient resource
    childGrowthMonitoringBundle.addEntry(bundleEntryComponent)
    // Reassigned because the helper returns a bundle, and later steps must add to that one.
    childGrowthMonitoringBundle = updatePatientResourcesInBundle(
        childGrowthMonitoringBundle,
        patientId,
    )
    //Add mother
    if (null != motherPatient.element &&
        !childGrowthMonitoringBundle.entry.contains(motherPatient.element)
    ) {
        // The mother is skipped when the entry list already contains her entry.
        childGrowthMonitoringBundle.addEntry(motherPatient.element)
    }
    //Add supporting resources
    val groupedBundles = createResourceWiseBundle(
        CHILD_GROWTH_MONITORING,
        encounterId,
        patientId,
        encounterDate = encounterDate
    )
    childGrowthMonitoringBundle.entry.addAll(groupedBundles.entry)
    // Dedup runs after all additions, covering patient entries from every step above.
    categoryWiseBundle[CHILD_GROWTH_MONITORING_CATEGORY] =
        removeDuplicatePatients(childGrowthMonitoringBundle)
}
