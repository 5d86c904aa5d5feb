/*
 * Adds an encounter's entry to the tetanus-diphtheria category's bundle, followed by the entries
 * createResourceWiseBundle builds for TETANUS_DIPHTHERIA from the same encounter id, patient id
 * and date.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.TETANUS_DIPHTHERIA
import com.prirorel.report.ReportGeneratorContextImpl.Companion.TETANUS_DIPHTHERIA_CATEGORY
import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.addTetanusDiphtheriaEncounterBundle(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: Bundle.BundleEntryComponent,
    encounterId: String,
    patientId: String,
    encounterDate: String,
) {
    // An absent category yields a new Bundle, stored only by the final assignment.
    val tetanusDiptheriaBundle = categoryWiseBundle.getOrDefault(TETANUS_DIPHTHERIA_CATEGORY, Bundle())
    tetanusDiptheriaBundle.entry.add(bundleEntryComponent)

    val groupedBundles =
        createResourceWiseBundle(TETANUS_DIPHTHERIA, encounterId, patientId, encounterDate)
    tetanusDiptheriaBundle.entry.addAll(groupedBundles.entry)
    categoryWiseBundle[TETANUS_DIPHTHERIA_CATEGORY] = tetanusDiptheriaBundle
}
