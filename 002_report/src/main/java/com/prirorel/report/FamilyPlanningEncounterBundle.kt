package com.prirorel.report

import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.addFamilyPlanningEncounterBundle(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: Bundle.BundleEntryComponent,
    encounterId: String,
    patientId: String,
    encounterDate: String,
) {
    // The map key "fp" differs from the "family-planning" category passed below, so both spellings
    // must stay in step with their readers.
    val familyPlanningBundle = categoryWiseBundle.getOrDefault("fp", Bundle())
    familyPlanningBundle.entry.add(bundleEntryComponent)
    val groupedBundles =
        createResourceWiseBundle("family-planning", encounterId, patientId, encounterDate)
    familyPlanningBundle.entry.addAll(groupedBundles.entry)
    categoryWiseBundle["fp"] = familyPlanningBundle
}
