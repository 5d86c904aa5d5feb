package com.prirorel.report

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
    // Reuses the community-immunization bundle if present, otherwise an empty one stored at the
    // end.
    var communityImmunizationBundle : Bundle = categoryWiseBundle.getOrDefault("community-immunization", Bundle())
    communityImmunizationBundle.entry.add(bundleEntryComponent)
    // The mother entry is added only when set; grouped encounter resources follow.
    updatePatientResourcesInBundle(communityImmunizationBundle, patientId).apply {
        motherPatient.element?.let {
            entry.add(it)
        }
        val groupedBundles = createResourceWiseBundle(
            tag = "community-immunization",
            encounterId = encounterId,
            encounterDate = encounterDate,
            patientId = patientId
        )
        entry.addAll(groupedBundles.entry)
        // Patients are deduplicated after all additions, since repeated encounters add the same
        // patient again.
        categoryWiseBundle["community-immunization"] = removeDuplicatePatients(this)
    }
}
