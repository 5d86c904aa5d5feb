/*
 * The program prints each generator result with println, using the state id for the
 * organization-wide calls and the facility id for the map and daily summary. Each daily register's
 * PDF bytes are written to target/summary-<categoryId>.pdf.
 */
package com.prirorel.report.example

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.rest.client.api.IGenericClient
import com.prirorel.report.DateRange
import com.prirorel.report.Definitions
import com.prirorel.report.FhirClientProvider
import com.prirorel.report.JvmReportGenerator
import java.io.File

/**
 * Runs every JvmReportGenerator call with the shipped definitions against a FHIR server, by
 * default the stand-in with its sample data: the base URL is the first argument.
 */
fun main(args: Array<String>) {
    val provider = object : FhirClientProvider {
        // The default URL's port matches the default port of FhirServerStub's main.
        override val fhirClient: IGenericClient =
            FhirContext.forR4Cached().newRestfulGenericClient(args.getOrElse(0) { "http://127.0.0.1:8080" })
    }
    val range = DateRange("2023-03-01", "2023-03-03")
    // Destructuring a Pair gives the two ids.
    val (state, facility) = "kano" to "gama-phc"
    val generator = JvmReportGenerator
    println("Organization tree: ${generator.getOrganizationHierarchy(provider, state)}")
    println("Score cards: ${generator.getData(provider, state, range, Definitions.indicatorItems, listOf())}")
    println("Facility score cards: ${generator.getFacilityData(provider, state, range, Definitions.indicatorItems, listOf())}")
    println("Line charts: ${generator.getLineChartData(provider, state, range, Definitions.lines, listOf())}")
    println("Bar charts: ${generator.getBarChartData(provider, state, range, Definitions.bars, listOf())}")
    println("Tabular: ${generator.getTabularData(provider, state, range, Definitions.tabular, listOf())}")
    println("Pie charts: ${generator.getPieChartData(provider, state, range, Definitions.pies, listOf())}")
    println("Dashboard: ${generator.getOverallDataToCache(provider, state, range, Definitions.indicatorItems,
        Definitions.lines, Definitions.bars, Definitions.tabular, Definitions.pies, listOf())}")
    println("Map of $facility: ${generator.getMapData(provider, facility, range)}")
    // File.writeBytes does not create parent directories, so target is made first. mkdirs does not
    // fail if it already exists.
    File("target").mkdirs()
    // Empty rows are filtered before printing. Each PDF overwrites any earlier file of the same
    // category.
    generator.getAncDailySummaryData(provider, range, facility, Definitions.daily, listOf()).forEach { result ->
        println("Daily register ${result.categoryId}: ${result.finalResultList.filter { it.isNotEmpty() }}")
        File("target/summary-${result.categoryId}.pdf").writeBytes(result.summaryPdf)
    }
    println("Summary PDFs written under target/")
}
