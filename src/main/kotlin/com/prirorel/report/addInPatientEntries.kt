/*
 * Adds one in-patient record to the bundle kept under IN_PATIENT_CATEGORY in the caller's map: the
 * patient entry, the optional mother entry, then the resource-wise entries, in that order.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.IN_PATIENT
import com.prirorel.report.ReportGeneratorContextImpl.Companion.IN_PATIENT_CATEGORY
import kotlin.jvm.internal.Ref
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Bundle.BundleEntryComponent

internal suspend fun ReportGeneratorContextImpl.addInPatientEntries(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: BundleEntryComponent,
    patientId: String,
    motherPatient: Ref.ObjectRef<BundleEntryComponent?>,
    encounterId: String,
    encounterDate: String,
) {
    // A new Bundle from getOrDefault reaches the map only through the final assignment.
    var inPatientBundle = categoryWiseBundle.getOrDefault(IN_PATIENT_CATEGORY, Bundle())
    inPatientBundle.entry.add(bundleEntryComponent)
    // The mother entry is added after this call, so updatePatientResourcesInBundle never sees it.
    inPatientBundle = updatePatientResourcesInBundle(inPatientBundle, patientId)
    //add updated Mother patient entry
    motherPatient.element?.let { inPatientBundle.entry.add(it) }
    //group the resources into respective bundles as per resource type, and add it to inPatient Bundle
    val bundles = createResourceWiseBundle(
        IN_PATIENT,
        encounterId,
        patientId,
        encounterDate
    )
    inPatientBundle.entry.addAll(bundles.entry)
    categoryWiseBundle[IN_PATIENT_CATEGORY] = removeDuplicatePatients(inPatientBundle)
}
