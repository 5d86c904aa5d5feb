/*
 * Wraps one encounter entry so that, invoked in a coroutine scope, it hands back the pending
 * bundle of that encounter's related resources from the implementation.
 */
package com.prirorel.report

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Bundle.BundleEntryComponent

class EncounterResourcesFetch(
    private val impl: ReportMetaDataGenImpl,
    private val bundleEntryComponent: BundleEntryComponent
) {
    operator suspend fun CoroutineScope.invoke(): Deferred<Bundle> {
        return this@EncounterResourcesFetch.impl.getResourcesMappedBySingleEncounterAsync(bundleEntryComponent)
    }

}
