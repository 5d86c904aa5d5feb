/*
 * Adds the patient's entry, and the mother's entry when set, to the patient bio data bundle in the
 * shared category map, then stores it back with duplicate patients removed.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.PATIENT_BIO_DATA_CATEGORY
import kotlin.jvm.internal.Ref
import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.addPatientBioDataResources(
     categoryWiseBundle: MutableMap<String, Bundle>,
     bundleEntryComponent: Bundle.BundleEntryComponent,
     patientId: String,
     motherPatient: Ref.ObjectRef<Bundle.BundleEntryComponent?>
 ) {
     var patientBioDataBundle =
         categoryWiseBundle.getOrDefault(PATIENT_BIO_DATA_CATEGORY, Bundle())
     // Add the patient resource
     patientBioDataBundle.addEntry(bundleEntryComponent)
     patientBioDataBundle = updatePatientResourcesInBundle(patientBioDataBundle, patientId)
     //Add mother
    if (null != motherPatient.element) {
         // No contains check here, unlike the growth monitoring path; repeated mother entries are
         // left to removeDuplicatePatients below.
         patientBioDataBundle.addEntry(motherPatient.element)
     }
     categoryWiseBundle[PATIENT_BIO_DATA_CATEGORY] =
         removeDuplicatePatients(patientBioDataBundle)
 }
