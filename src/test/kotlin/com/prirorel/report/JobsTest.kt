/*
 * These tests run each JvmReportGenerator job against the server that SampleServer loads with its
 * sample bundle, mostly over the three-day range "march". They compare the shaped results: daily
 * register rows and a summary PDF, the organization tree, per-day dashboard data (score cards,
 * pies, tables, bars and lines), map counts per location, and a chart's evaluation of given
 * bundles. Every expected count is taken from that sample data, so editing the data file changes
 * these numbers. Results are keyed by day strings, and the last empty argument of each call means
 * no extra search fragments.
 */
package com.prirorel.report

import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import com.prirorel.report.SampleServer.march
import com.prirorel.report.SampleServer.provider
import com.prirorel.report.model.data.ChartDefinition
import com.prirorel.report.model.data.ChartItem
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Observation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JobsTest {
    /**
     * Typing the object as the ReportGenerator interface keeps the tests to what that interface
     * declares.
     */
    private val generator: ReportGenerator = JvmReportGenerator
    /**
     * The dashboard for this range is expected to be five empty maps.
     */
    private val noEncounters = DateRange("2022-01-01", "2022-01-31")

    @Test
    fun `daily summary gives each category's register rows and summary pdf`() {
        val results = generator.getAncDailySummaryData(provider, march, "gama-phc", Definitions.daily, listOf())
        // One result per daily definition, in the same order as Definitions.daily.
        assertEquals(Definitions.daily.map { it.categoryId }, results.map { it.categoryId })
        // finalResultList may hold empty maps, so they are dropped before the row counts and cells
        // are compared.
        val rows = results.associate { result -> result.categoryId to result.finalResultList.filter { it.isNotEmpty() } }
        // one row per encounter of the facility, child encounters left out
        assertEquals(List(6) { "Amina Bello" }, rows.getValue("patientBioData").map { it["Name"] })
        val antenatal = rows.getValue("antenatal").single()
        assertEquals("2022-12-01", antenatal["LMP"])
        assertEquals("118", antenatal["Systolic BP"])
        assertEquals("IPTp-SP dose 1", antenatal["Doses of IPT given"])
        val immunization = rows.getValue("child-immunization").single()
        assertEquals("Musa Bello", immunization["Child’s Name"])
        // The cell holds the immunization's occurrence instant as written in the data, not a
        // reformatted date.
        assertEquals("2023-03-03T10:30:00Z", immunization["Penta 1"])
        // the OPV 0 dose of that day belongs to the growth monitoring encounter
        assertEquals("", immunization["OPV 0 (Birth)"])
        assertEquals("3.1 kg", rows.getValue("labour-and-delivery").single()["Birth Weight"])
        // A category with no matching encounter still appears, with no non-empty rows.
        assertEquals(listOf<Map<String, String>>(), rows.getValue("postnatal"))

        val pdf = PdfReader(results.first { it.categoryId == "antenatal" }.summaryPdf)
        // Page texts are joined with newlines, so a phrase split across two pages would not match.
        val text = (1..pdf.numberOfPages).joinToString("\n") { PdfTextExtractor(pdf).getTextFromPage(it) }
        assertTrue(text.contains("Gama Primary Health Centre"), text)
        assertTrue(text.contains("2023-03-01 - 2023-03-03"), text)
        // by age band, Amina (20 to 35) is the one antenatal attendance
        assertTrue(text.contains("Pregnant Women"), text)
        // Five age-band cells, with the single attendance in the third.
        assertTrue(text.contains("0 0 1 0 0"), text)
    }

    @Test
    fun `organization hierarchy is the tree below the organization`() {
        // The root is looked up by id "kano" but carries a different slug.
        val root = generator.getOrganizationHierarchy(provider, "kano").single()
        assertEquals(OrgType.STATE to "kano-state", root.orgType to root.slug)
        // The tree is state, one child, then one ward holding the two facilities in this order.
        val ward = root.children.single().children.single()
        assertEquals(OrgType.WARD, ward.orgType)
        assertEquals(listOf("gama-phc", "sabon-gari"), ward.children.map { it.id })
        assertEquals(setOf(OrgType.FACILITY), ward.children.map { it.orgType }.toSet())
        assertEquals("gama", ward.children.first().parentId)
        // An unknown organization gives an empty list rather than an exception.
        assertEquals(listOf<OrgItem>(), generator.getOrganizationHierarchy(provider, "nowhere"))
    }

    @Test
    fun `dashboard data per day from the organization's facilities`() {
        val cards = generator.getData(provider, "kano", march, Definitions.indicatorItems, listOf())
        // confirmed over suspected measles: the one case at Sabon Gari, rolled up to the state
        assertEquals("1.0", cards.getValue("2023-03-03").first { it.orgId == "kano" }.value)
        // Only facility-level cards are kept here, never the parents' roll-ups.
        val facilityCards = generator.getFacilityData(provider, "kano", march, Definitions.indicatorItems, listOf())
        assertEquals(setOf("gama-phc", "sabon-gari"), facilityCards.values.flatten().map { it.orgId }.toSet())

        val pies = generator.getPieChartData(provider, "kano", march, Definitions.pies, listOf())
        assertEquals(listOf("1", "1", "1"), pies.getValue("2023-03-03").single().items.map { it.value })
        // A day without data still has its pie items, each with "0".
        assertEquals(listOf("0", "0", "0"), pies.getValue("2023-03-01").single().items.map { it.value })

        val tabular = generator.getTabularData(provider, "kano", march, Definitions.tabular, listOf())
        // Indicator 7 is read per facility, so the parents' entries are left out by comparing
        // whole maps.
        val malariaPositive = tabular.getValue("2023-03-01").filter { it.indicatorId == 7 }.associate { it.orgId to it.value }
        assertEquals(mapOf("gama-phc" to "1", "sabon-gari" to "0"), malariaPositive)

        val bars = generator.getBarChartData(provider, "kano", march, Definitions.bars, listOf())
        val symptoms = bars.getValue("2023-03-03").single().barComponentCategory.map { it.barComponentData.single().value }
        // Only the first three symptom categories are compared.
        assertEquals(listOf("1", "1", "0"), symptoms.take(3))

        val lines = generator.getLineChartData(provider, "kano", march, Definitions.lines, listOf())
        // two RDT observations and one registration answer; one IPTp dose
        assertEquals(listOf("3.0", "1"), lines.getValue("2023-03-01").single().value.take(2).map { it.value })
        // no RDT observation and no registration answer that day
        assertEquals("0.0", lines.getValue("2023-03-02").single().value.first().value)

        // The dashboard call combines all five outputs. Four of them must equal the separate calls
        // above.
        val dashboard = generator.getOverallDataToCache(provider, "kano", march, Definitions.indicatorItems,
            Definitions.lines, Definitions.bars, Definitions.tabular, Definitions.pies, listOf())
        assertEquals(listOf(cards, lines, bars, pies),
            with(dashboard) { listOf(scoreCardData, lineChartData, barChartData, pieChartData) })
        // the score cards' roll-up has filled the parents' bundles by the time the tabular data is read
        val facilities = setOf("gama-phc", "sabon-gari")
        // The dashboard's tabular data also holds parent organizations. Only after filtering to
        // the facilities does it equal the separate getTabularData call, which has none.
        assertEquals(tabular, dashboard.tabularData.mapValues { (_, items) -> items.filter { it.orgId in facilities } })
        assertEquals("2.0", dashboard.tabularData.getValue("2023-03-01").first { it.orgId == "kano" && it.indicatorId == 6 }.value)

        val empty = generator.getOverallDataToCache(provider, "kano", noEncounters, Definitions.indicatorItems,
            Definitions.lines, Definitions.bars, Definitions.tabular, Definitions.pies, listOf())
        // No data gives five empty maps, not maps of empty lists.
        assertEquals(DashboardModel(mapOf(), mapOf(), mapOf(), mapOf(), mapOf()), empty)

        // The extra fragment narrows every search: only the day and the facility with a resource
        // carrying that tag remain.
        val measlesOnly = generator.getFacilityData(provider, "kano", march, Definitions.indicatorItems, listOf("_tag=sot-measles"))
        assertEquals(setOf("2023-03-03"), measlesOnly.keys)
        assertEquals(listOf("sabon-gari" to "1.0"), measlesOnly.getValue("2023-03-03").map { it.orgId to it.value })
    }

    @Test
    fun `map data counts categories per day at each location`() {
        val days = generator.getMapData(provider, "gama-phc", march)
        assertEquals(listOf("2023-03-01", "2023-03-02", "2023-03-03"), days.map { it.dateKey })
        // Map data is nested by "Organization/<id>" and then "Location/<id>". Each location holds
        // its position numbers and its category counts for the day.
        val clinic = days.first().dateResponse.getValue("Organization/gama-phc").getValue("Location/loc-gama-phc")
        assertEquals(PositionData(11.9965, 8.5286, mapOf("antenatal" to 3)), clinic)
        assertEquals(mapOf("birth-register" to 1, "child-growth-monitoring" to 1),
            days.last().dateResponse.getValue("Organization/gama-phc").getValue("Location/loc-gama-phc").categoryResponse)
        // A range whose end is before its start gives an empty list, not an error.
        assertEquals(listOf<DateWiseMapData>(), generator.getMapData(provider, "gama-phc", DateRange("2023-03-03", "2023-03-01")))
    }

    @Test
    fun `charts evaluate each day's bundle`() {
        val bundle = Bundle().apply { repeat(2) { addEntry().resource = Observation() } }
        // The first day already holds one item. This shows that processBundleForChart appends to
        // an existing list and creates a list for a day that has none.
        val items = mutableMapOf("2023-03-01" to mutableListOf(ChartItem("earlier", "1", "org")))
        // The chart is built with empty lists because only processBundleForChart is exercised.
        BarChart("org", march, listOf(), listOf()).processBundleForChart(
            mapOf("2023-03-01" to bundle, "2023-03-02" to Bundle()),
            listOf(ChartDefinition("observations", "Bundle.entry.resource.ofType(Observation).count()")), "org", items)
        // The earlier item stays first. The count of the two Observations follows it, written as
        // "2.0", and the empty bundle of the next day gives "0.0".
        assertEquals(listOf("1", "2.0"), items.getValue("2023-03-01").map { it.value })
        assertEquals(listOf(ChartItem("observations", "0.0", "org")), items.getValue("2023-03-02"))
        main()
    }
}
