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
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The shipped definitions, read as JvmReportGenerator's mapper reads them. */
object Definitions {
    val mapper = jacksonObjectMapper().apply { configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) }
    val bars: List<BarChartDefinition> = mapper.readValue(barChartDefinitions)
    val tabular: List<TabularItem> = mapper.readValue(tabularChartDefinitions)
    val lines: List<LineChart> = mapper.readValue(lineChartIndicator)
    val indicatorItems: List<IndicatorItem> = mapper.readValue(indicators)
    val pies: List<PieChartDefinition> = mapper.readValue(pieChart)
    val daily: List<ANCDailySummaryConfig> = mapper.readValue(dailyFhirPathList)
    val dailySummary: List<ANCDailySummaryConfig> = mapper.readValue(dailySummaryDefinitions)
}

class DefinitionsTest {
    @Test
    fun `every shipped definition list reads into its model type`() {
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
        val summary: List<SummaryPage> = Definitions.mapper.readValue(summaryFhirPathList)
        assertEquals(listOf(Transform(">=", 31556952)), summary.first().items.first { it.fhirPath != null }.transform)
    }
}
