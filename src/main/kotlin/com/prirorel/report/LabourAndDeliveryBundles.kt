/*
 * Adds the given entry, then every resource that createResourceWiseBundle returns for
 * LABOUR_AND_DELIVERY, to the labour and delivery bundle in the caller's map. It then stores that
 * bundle back under its category key.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.LABOUR_AND_DELIVERY
import com.prirorel.report.ReportGeneratorContextImpl.Companion.LABOUR_AND_DELIVERY_CATEGORY
import org.hl7.fhir.r4.model.Bundle

// Function to load Labour and Delivery Bundles
internal suspend fun ReportGeneratorContextImpl.loadLabourAndDeliveryBundles(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: Bundle.BundleEntryComponent,
    encounterId: String,
    patientId: String,
    encounterDate: String,
) {
    // A missing bundle is created here; an existing one keeps its entries, so repeated calls keep
    // appending to it.
    val labourAndDeliveryBundle = categoryWiseBundle.getOrDefault(LABOUR_AND_DELIVERY_CATEGORY, Bundle())
    labourAndDeliveryBundle.entry.add(bundleEntryComponent)

    val labourAndDeliveryBundles = createResourceWiseBundle(LABOUR_AND_DELIVERY, encounterId, patientId, encounterDate)
    labourAndDeliveryBundle.entry.addAll(labourAndDeliveryBundles.entry)
    categoryWiseBundle[LABOUR_AND_DELIVERY_CATEGORY] = labourAndDeliveryBundle
}
