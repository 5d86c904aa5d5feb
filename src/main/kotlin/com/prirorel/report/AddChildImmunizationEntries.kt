/*
 * Adds one child-immunization encounter to the map of bundles keyed by category: the incoming
 * entry, the mother's entry when one is held, and the encounter's grouped resources are collected
 * into the category bundle, which is then passed through removeDuplicatePatients and stored back.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.CHILD_IMMUNIZATION
import com.prirorel.report.ReportGeneratorContextImpl.Companion.CHILD_IMMUNIZATION_CATEGORY
import kotlin.jvm.internal.Ref
import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.addChildImmunizationEntries(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: Bundle.BundleEntryComponent,
    patientId: String,
    motherPatient : Ref.ObjectRef<Bundle.BundleEntryComponent?>,
    encounterId: String,
    encounterDate: String
) {
   // getOrDefault does not put the new Bundle into the map, so a first-time category appears in
   // the map only after the assignment at the end; an existing bundle is appended to in place.
   var childImmunizationBundle : Bundle = categoryWiseBundle.getOrDefault(CHILD_IMMUNIZATION_CATEGORY, Bundle())
    // The entry is added first so that it is part of the bundle passed to
    // updatePatientResourcesInBundle.
    childImmunizationBundle.entry.add(bundleEntryComponent)
    updatePatientResourcesInBundle(childImmunizationBundle, patientId).apply {
        // A null element in the shared Ref skips the mother entry.
        motherPatient.element?.let {
            entry.add(it)
        }
        val groupedBundles = createResourceWiseBundle(
            tag = CHILD_IMMUNIZATION,
            encounterId = encounterId,
            encounterDate = encounterDate,
            patientId = patientId
        )
        entry.addAll(groupedBundles.entry)
        // Overwrites any earlier value under this key with the deduplicated result of everything
        // appended above.
        categoryWiseBundle[CHILD_IMMUNIZATION_CATEGORY] = removeDuplicatePatients(this)
    }
}
