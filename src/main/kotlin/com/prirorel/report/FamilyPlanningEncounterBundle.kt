/*
 * Adds an encounter's entry, then the entries createResourceWiseBundle builds for FAMILY_PLANNING
 * from the encounter, patient and date, to the family planning category's bundle.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.FAMILY_PLANNING
import com.prirorel.report.ReportGeneratorContextImpl.Companion.FAMILY_PLANNING_CATEGORY
import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.addFamilyPlanningEncounterBundle(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: Bundle.BundleEntryComponent,
    encounterId: String,
    patientId: String,
    encounterDate: String,
) {
    // A missing category gives a new Bundle; only the map write at the end stores it.
    val familyPlanningBundle = categoryWiseBundle.getOrDefault(FAMILY_PLANNING_CATEGORY, Bundle())
    familyPlanningBundle.entry.add(bundleEntryComponent)
    val groupedBundles =
        createResourceWiseBundle(FAMILY_PLANNING, encounterId, patientId, encounterDate)
    familyPlanningBundle.entry.addAll(groupedBundles.entry)
    categoryWiseBundle[FAMILY_PLANNING_CATEGORY] = familyPlanningBundle
}
