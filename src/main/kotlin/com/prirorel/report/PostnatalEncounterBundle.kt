/*
 * Appends an encounter's entry and then the POSTNATAL entries from createResourceWiseBundle to the
 * postnatal category's bundle, with no duplicate removal, unlike the birth-register path.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.POSTNATAL
import com.prirorel.report.ReportGeneratorContextImpl.Companion.POSTNATAL_CATEGORY
import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.addPostnatalEncounterBundle(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: Bundle.BundleEntryComponent,
    encounterId: String,
    patientId: String,
    encounterDate: String,
) {
    // A new Bundle from getOrDefault reaches the map only through the last line.
    val postnatalBundle = categoryWiseBundle.getOrDefault(POSTNATAL_CATEGORY, Bundle())
    postnatalBundle.entry.add(bundleEntryComponent)

    val groupedBundles =
        createResourceWiseBundle(POSTNATAL, encounterId, patientId, encounterDate)

    postnatalBundle.entry.addAll(groupedBundles.entry)
    categoryWiseBundle[POSTNATAL_CATEGORY] = postnatalBundle
}
