/*
 * Adds one SOT measles record to the bundle kept under SOT_MEASLES_CATEGORY in the caller's map:
 * the patient entry, the optional mother entry, then the resource-wise entries, in that order.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.SOT_MEASLES
import com.prirorel.report.ReportGeneratorContextImpl.Companion.SOT_MEASLES_CATEGORY
import kotlin.jvm.internal.Ref
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Bundle.BundleEntryComponent

internal suspend fun ReportGeneratorContextImpl.addSotMeaslesEntries(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: BundleEntryComponent,
    patientId: String,
    motherPatient: Ref.ObjectRef<BundleEntryComponent?>,
    encounterId: String,
    encounterDate: String,
) {
    // A new Bundle from getOrDefault reaches the map only through the final assignment.
    var sotMeaslesBundle = categoryWiseBundle.getOrDefault(SOT_MEASLES_CATEGORY, Bundle())
    sotMeaslesBundle.entry.add(bundleEntryComponent)
    // The mother entry is added after this call, so updatePatientResourcesInBundle never sees it.
    sotMeaslesBundle = updatePatientResourcesInBundle(sotMeaslesBundle, patientId)
    //add updated Mother patient entry
    motherPatient.element?.let { sotMeaslesBundle.entry.add(it) }
    //group the resources into respective bundles as per resource type, and add it to sotMeasles Bundle
    val bundles = createResourceWiseBundle(
        SOT_MEASLES,
        encounterId,
        patientId,
        encounterDate
    )
    sotMeaslesBundle.entry.addAll(bundles.entry)
    categoryWiseBundle[SOT_MEASLES_CATEGORY] = removeDuplicatePatients(sotMeaslesBundle)
}
