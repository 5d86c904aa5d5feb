/*
 * Adds one out-patient record to the bundle kept under OUT_PATIENT_CATEGORY in the caller's map:
 * the patient entry, the optional mother entry, then the resource-wise entries, in that order.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.OUT_PATIENT
import com.prirorel.report.ReportGeneratorContextImpl.Companion.OUT_PATIENT_CATEGORY
import kotlin.jvm.internal.Ref
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Bundle.BundleEntryComponent

internal suspend fun ReportGeneratorContextImpl.addOutPatientEntries(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: BundleEntryComponent,
    patientId: String,
    motherPatient: Ref.ObjectRef<BundleEntryComponent?>,
    encounterId: String,
    encounterDate: String,
) {
    // When the category is missing, the empty Bundle is stored only by the assignment at the end.
    var outPatientBundle = categoryWiseBundle.getOrDefault(OUT_PATIENT_CATEGORY, Bundle())
    outPatientBundle.entry.add(bundleEntryComponent)
    // The mother entry is appended after this call, so updatePatientResourcesInBundle never sees
    // it.
    outPatientBundle = updatePatientResourcesInBundle(outPatientBundle, patientId)
    //add updated Mother patient entry
    motherPatient.element?.let { outPatientBundle.entry.add(it) }
    //group the resources into respective bundles as per resource type, and add it to outPatient Bundle
    val bundles = createResourceWiseBundle(
        OUT_PATIENT,
        encounterId,
        patientId,
        encounterDate
    )
    outPatientBundle.entry.addAll(bundles.entry)
    categoryWiseBundle[OUT_PATIENT_CATEGORY] = removeDuplicatePatients(outPatientBundle)
}
