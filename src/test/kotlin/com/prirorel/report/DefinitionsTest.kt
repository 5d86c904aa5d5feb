/*
 * Reads every shipped definition string with one lenient mapper and pins its sizes, ids, names and
 * chosen cells. It then checks that each summary page's cells, placed row by row with their spans,
 * fit its columns without overlap. Last, it checks that the antenatal age-band cells give the same
 * counts for four women of known ages through both evaluator paths.
 */
package com.prirorel.report

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.prirorel.report.model.definition.ANCDailySummaryConfig
import com.prirorel.report.model.definition.BarChartDefinition
import com.prirorel.report.model.definition.IndicatorItem
import com.prirorel.report.model.definition.LineChart
import com.prirorel.report.model.definition.PieChartDefinition
import com.prirorel.report.model.definition.TabularItem
import java.time.LocalDate
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.DateType
import org.hl7.fhir.r4.model.Patient
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The shipped definitions, read as JvmReportGenerator's mapper reads them. */
object Definitions {
    /**
     * Unknown JSON properties are skipped, so fields the model classes lack do not fail a read.
     */
    val mapper = jacksonObjectMapper().apply { configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) }
    val bars: List<BarChartDefinition> = mapper.readValue(barChartDefinitions)
    val tabular: List<TabularItem> = mapper.readValue(tabularChartDefinitions)
    val lines: List<LineChart> = mapper.readValue(lineChartIndicator)
    val indicatorItems: List<IndicatorItem> = mapper.readValue(indicators)
    val pies: List<PieChartDefinition> = mapper.readValue(pieChart)
    val daily: List<ANCDailySummaryConfig> = mapper.readValue(dailyFhirPathList)
    val dailySummary: List<ANCDailySummaryConfig> = mapper.readValue(dailySummaryDefinitions)
    val summary: List<SummaryPage> = mapper.readValue(summaryFhirPathList)
}

class DefinitionsTest {
    @Test
    fun `every shipped definition list reads into its model type`() {
        // These exact values pin each list's content, so a change to a shipped definition needs
        // its expectation changed too.
        assertEquals("sot-measles", Definitions.bars.single().categoryId)
        assertEquals(8, Definitions.bars.single().barChartItemDefinitions.size)
        assertEquals((0..7).toList(), Definitions.tabular.map { it.id })
        assertEquals(listOf(1, 2, 3, 4), Definitions.lines.single().lineChartItemDefinitions.map { it.id })
        assertEquals(15, Definitions.indicatorItems.single().id)
        assertEquals(listOf("Penta 1", "Penta 2", "Penta 3"), Definitions.pies.single().item.map { it.name })
        assertEquals(
            listOf("patientBioData", "antenatal", "labour-and-delivery", "postnatal", "fp", "birth-register",
                "child-immunization", "tetanus-diphtheria", "child-growth-monitoring"),
            Definitions.daily.map { it.categoryId })
        val antenatal = Definitions.dailySummary.single()
        assertEquals("LMP", antenatal.daily.single().single().columnName)
        val cells = antenatal.summary.flatMap { it.items }
        assertTrue(cells.any { it.fhirPath?.transformReport == "verifyGreaterThanEqualToOnFhirPathValue(31556952)" })
        assertTrue(cells.first { it.content == "Total" }.bold)

        val metaData: List<DailyColumnItem> = Definitions.mapper.readValue(ancMetaData)
        assertEquals("Number of ANC visits", metaData.first().columnName)
        // In the root summary list, the first cell with a FHIRPath holds its bound as a Transform
        // list. It is the same bound the config cell above writes as a call string.
        assertEquals(listOf(Transform(">=", 31556952)), Definitions.summary.first().items.first { it.fhirPath != null }.transform)
    }

    @Test
    fun `every summary row of the shipped definitions fits its page's columns`() {
        // Pairs each page's column count with its cells' spans, taken from both config lists and
        // the root summary list.
        val pages = (Definitions.daily + Definitions.dailySummary).flatMap { it.summary }
            .map { page -> page.noOfCols to page.items.map { it.rowSpan to it.colSpan } } +
            Definitions.summary.map { page -> page.noOfCols to page.items.map { it.rowSpan to it.colSpan } }
        pages.forEach { (columns, cells) ->
            // how many rows, this one included, each column is still taken by a cell placed before
            val rowsTaken = IntArray(columns)
            // column is the next slot to try in the current row, and it equals columns once the
            // row is used up.
            var column = 0
            cells.forEach { (rowSpan, colSpan) ->
                // cells fill the free columns in reading order, row after row
                while (column == columns || rowsTaken[column] > 0) {
                    // Leaving a row drops every count by one and restarts at column 0; counts can
                    // fall below zero, hence the <= 0 test. Take 3 columns and cells 2x1, 1x2,
                    // 1x2. The first takes column 0 ([2,0,0]) and the second columns 1-2
                    // ([2,1,1]). The third finds the row full, drops the counts to [1,0,0], skips
                    // column 0 and takes columns 1-2.
                    if (column < columns) column++ else { rowsTaken.indices.forEach { rowsTaken[it]-- }; column = 0 }
                }
                val span = column until column + colSpan
                // A cell fails if it runs past the last column or lands on a column that an
                // earlier rowspan still holds.
                assertTrue(span.last < columns && span.all { rowsTaken[it] <= 0 }, "$rowSpan x $colSpan cell at $column in $cells")
                span.forEach { rowsTaken[it] = rowSpan }
                column += colSpan
            }
        }
    }

    @Test
    fun `antenatal age bands count each woman under the band of her label`() {
        // Dates are set back from today, so each woman's age holds on any run date.
        fun bornAgo(years: Long, months: Long = 0) = Patient().apply {
            birthDateElement = DateType(LocalDate.now().minusYears(years).minusMonths(months).toString())
        }
        // aged 9, 14 and a half, 19 and a half and 49 and a half
        val women = Bundle().apply { listOf(bornAgo(9), bornAgo(14, 6), bornAgo(19, 6), bornAgo(49, 6)).forEach { addEntry().resource = it } }
        val birthDate = "Bundle.entry.resource.ofType(Patient).birthDate"
        // the total, then 10-14, 15-19, 20-35, 35-49 and >= 50 yrs
        val expected = listOf("4", "1", "1", "0", "1", "0")
        (Definitions.daily + Definitions.dailySummary).filter { it.categoryId == "antenatal" }.forEach { config ->
            val cells = config.summary.first().items.mapNotNull { it.fhirPath }.filter { it.expression == birthDate }
            // Every antenatal config in either list must give these counts from its first page's
            // birth-date cells, in order. The bands add to three, so the 9-year-old counts in the
            // total only.
            assertEquals(expected, cells.map { FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(women, it) })
        }
        // The root summary list keeps the expression as a plain string with Transform bounds. It
        // therefore goes through extractValueFromResource and must agree with the config path.
        val cells = Definitions.summary.first().items.filter { it.fhirPath == birthDate }
        assertEquals(expected, cells.map { FhirPathEvaluator.extractValueFromResource(women, birthDate, it.transform) })
    }
}
