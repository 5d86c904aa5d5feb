/*
 * Fetches the resources for every encounter entry in a bundle concurrently, with one IO coroutine
 * per entry.
 */
package com.prirorel.report

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.fetchResourcesPerEncounter(encounterBundle : Bundle) : List<Map<String, Bundle>> = coroutineScope {
        // awaitAll returns results in entry order; an empty bundle yields an empty list, and
        // inside coroutineScope one failed fetch cancels the others.
        encounterBundle.entry.map { entry ->
            async(Dispatchers.IO) {
                getResourcesMappedBySingleEncounterAsync(entry)
            }
        }.awaitAll()
    }
