/*
 * Contract for report generation: generateReport returns DataCollections directly, while
 * generateDailySummaryReport suspends and returns DataResults.
 */
package com.prirorel.report

import ca.uhn.fhir.rest.client.impl.GenericClient
import com.prirorel.report.model.data.DataCollection
import com.prirorel.report.model.definition.ReportDefinition

interface ReportGeneratorContext {
    val fhirClient: GenericClient

    fun generateReport(reportDefinition: ReportDefinition): List<DataCollection>

    suspend fun generateDailySummaryReport(reportDefinition: ReportDefinition): List<DataResult>
}
