/*
 * Adds one community-immunization encounter to the category-keyed map: the triggering entry, any
 * mother entry, and the resources grouped under the COMMUNITY_IMMUNIZATION tag for this encounter
 * are gathered into one bundle, passed through removeDuplicatePatients and written back.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.COMMUNITY_IMMUNIZATION
import com.prirorel.report.ReportGeneratorContextImpl.Companion.COMMUNITY_IMMUNIZATION_CATEGORY
import kotlin.jvm.internal.Ref
import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.addCommunityImmunizationEntries(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: Bundle.BundleEntryComponent,
    patientId: String,
    motherPatient : Ref.ObjectRef<Bundle.BundleEntryComponent?>,
    encounterId: String,
    encounterDate: String
) {
    // When the key is absent a fresh Bundle is used without being inserted, so the map gains this
    // category only through the assignment at the end.
    var communityImmunizationBundle : Bundle = categoryWiseBundle.getOrDefault(COMMUNITY_IMMUNIZATION_CATEGORY, Bundle())
    communityImmunizationBundle.entry.add(bundleEntryComponent)
    updatePatientResourcesInBundle(communityImmunizationBundle, patientId).apply {
        // The mother entry is appended only when the caller's Ref currently holds a non-null
        // value.
        motherPatient.element?.let {
            entry.add(it)
        }
        val groupedBundles = createResourceWiseBundle(
            tag = COMMUNITY_IMMUNIZATION,
            encounterId = encounterId,
            encounterDate = encounterDate,
            patientId = patientId
        )
        // Only the grouped bundle's entries are copied across, not the bundle itself.
        entry.addAll(groupedBundles.entry)
        categoryWiseBundle[COMMUNITY_IMMUNIZATION_CATEGORY] = removeDuplicatePatients(this)
    }
}
