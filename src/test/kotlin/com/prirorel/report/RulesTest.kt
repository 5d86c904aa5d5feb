/*
 * These tests check three rules of the report classes. Paged searches are followed to their end.
 * Score cards are counted per facility and summed up the organization tree. generateReport reads
 * one data item collection per definition from a Parameters answer. The first two tests use the
 * shared sample server, and the third starts its own minimal HTTP server.
 */
package com.prirorel.report

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.rest.client.impl.GenericClient
import com.prirorel.report.SampleServer.march
import com.prirorel.report.SampleServer.provider
import com.prirorel.report.filters.ResourceTypeFilter
import com.prirorel.report.model.definition.FhirPathTransformation
import com.prirorel.report.model.definition.IndicatorItem
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Enumerations.ResourceType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RulesTest {
    /**
     * A getter, so each access reads provider.fhirClient. The lazy provider starts the shared
     * server on first use.
     */
    private val client get() = provider.fhirClient as GenericClient

    @Test
    fun `searches follow next links to the last page`() {
        val observations = Bundle()
        // The fetch is a suspend function, so runBlocking is needed. It adds every page's entries
        // to the bundle passed in.
        runBlocking { ReportMetaDataGenImpl(client).fetchBundleBySearchUrl(observations, "/Observation?_tag=anc-visit") }
        // the stand-in answers in pages of five
        assertEquals(6, observations.entry.map { it.resource.idElement.idPart }.distinct().size)
    }

    @Test
    fun `score cards roll facility counts up to every parent, and each encounter keeps its own immunizations`() {
        // Two indicators count the Encounters and the Immunizations in each facility's bundle for
        // a day.
        val counts = listOf(
            IndicatorItem(1, FhirPathTransformation("Bundle.entry.resource.ofType(Encounter).count()")),
            IndicatorItem(2, FhirPathTransformation("Bundle.entry.resource.ofType(Immunization).count()"))
        )
        val cards = JvmReportGenerator.getData(provider, "kano", march, counts, listOf())
        fun day(date: String, indicator: Int) =
            cards.getValue(date).filter { it.indicatorId == indicator }.associate { it.orgId to it.value }
        // Worked roll-up for the first day: the ward "gama" sums gama-phc 2 and sabon-gari 1 to
        // get 3. Each ancestor above it has only one child and so repeats 3. On the third day, 3 +
        // 2 gives 5.
        assertEquals(mapOf("gama-phc" to "2", "sabon-gari" to "1", "gama" to "3", "nassarawa" to "3", "kano" to "3"),
            day("2023-03-01", 1))
        assertEquals(mapOf("gama-phc" to "3", "sabon-gari" to "2", "gama" to "5", "nassarawa" to "5", "kano" to "5"),
            day("2023-03-03", 1))
        // Musa's five doses of that day are fetched for each of his three encounters and kept once
        assertEquals("5", day("2023-03-03", 2)["gama-phc"])
    }

    @Test
    fun `generateReport reads one collection per definition from a Parameters answer`() {
        // what a caller's server must answer to these searches: a Parameters resource, whose first
        // parameter's parts are the data items
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = (if (exchange.requestURI.path == "/metadata") """{"resourceType":"CapabilityStatement",
                    "status":"active","kind":"instance","fhirVersion":"4.0.1","format":["json"]}"""
                else """{"resourceType":"Parameters","parameter":[{"name":"${exchange.requestURI.path}",
                    "part":[{"name":"count","valueInteger":4},{"name":"code","valueCoding":{"code":"B54"}}]}]}""").toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/fhir+json")
                // The length must be the byte count of the body, not its character count.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val reportClient = FhirContext.forR4Cached().newRestfulGenericClient("http://127.0.0.1:${server.address.port}") as GenericClient
            val definitions = listOf(ResourceType.OBSERVATION, ResourceType.CONDITION)
                .map { DataItemDefinitionImpl(listOf(ResourceTypeFilter(it))) }
            val collections = ReportGeneratorContextImpl(reportClient)
                .generateReport(ReportDefinitionImpl(definitions, listOf(), listOf(), march))
            // The integer part reads as "4" and the coding part as its code. Both definitions get
            // the same answer, so both collections are equal.
            assertEquals(List(2) { listOf(DataItem("4"), DataItem("B54")) }, collections.map { it.dataItems })
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
