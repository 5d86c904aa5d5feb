/*
 * Declares the contract for producing dashboard report data for an organization over a DateRange.
 * The indicator, facility, bar, pie, tabular and line chart queries all take the organization id,
 * the date range, a list of definitions of one kind and a list of FHIR search strings. Each of
 * these returns its results in a map keyed by String. getOverallDataToCache takes every definition
 * kind at once and returns a single DashboardModel. getMapData needs no definitions, and only the
 * hierarchy lookup and the client property are non-suspending.
 */
package com.prirorel.report

import ca.uhn.fhir.rest.client.impl.GenericClient
import com.prirorel.report.model.data.BarChartItemDataCollection
import com.prirorel.report.model.data.LineChartItemCollection
import com.prirorel.report.model.data.PieChartItemDataCollection
import com.prirorel.report.model.data.ScoreCardItem
import com.prirorel.report.model.definition.BarChartDefinition
import com.prirorel.report.model.definition.IndicatorItem
import com.prirorel.report.model.definition.LineChart
import com.prirorel.report.model.definition.PieChartDefinition
import com.prirorel.report.model.definition.TabularItem

interface ReportMetaDataGen {
    /**
     * Exposed as HAPI's concrete GenericClient type rather than an interface, so every
     * implementation must supply that class.
     */
    val fhirClient: GenericClient
    fun getOrganizationHierarchy(organizationId: String): List<OrgItem>
    /**
     * Returns map data as a list of date-wise items rather than a keyed map.
     */
    suspend fun getMapData(organizationId: String, dateRange: DateRange): List<DateWiseMapData>
    suspend fun getData(
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        fhirSearchList: List<String>,
    ): Map<String, List<ScoreCardItem>>

    /**
     * Takes the same inputs and returns the same result shape as getData, so callers can swap one
     * for the other without other changes.
     */
    suspend fun getFacilityData(
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        fhirSearchList: List<String>,
    ): Map<String, List<ScoreCardItem>>

    suspend fun getBarChartData(
        organizationId: String, dateRange: DateRange,
        indicatorItems: List<BarChartDefinition>,
        fhirSearchList: List<String>,
    ): Map<String, List<BarChartItemDataCollection>>

    suspend fun getPieChartData(
        organizationId: String, dateRange: DateRange,
        pieChartDefinition: List<PieChartDefinition>,
        fhirSearchList: List<String>,

        ): Map<String, List<PieChartItemDataCollection>>

    suspend fun getTabularData(
        organizationId: String, dateRange: DateRange,
        tabularItems: List<TabularItem>,
        fhirSearchList: List<String>,
    ): Map<String, List<ScoreCardItem>>

    suspend fun getLineChartData(
        organizationId: String, dateRange: DateRange,
        lineCharts: List<LineChart>,
        fhirSearchList: List<String>,
    ): Map<String, List<LineChartItemCollection>>

    /**
     * Accepts every definition list together with the search strings, and returns one
     * DashboardModel in place of the keyed maps returned by the single-kind queries.
     */
    suspend fun getOverallDataToCache(
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        lineCharts: List<LineChart>,
        barChartDefinitionItems: List<BarChartDefinition>,
        tabularItems: List<TabularItem>,
        pieChartDefinition: List<PieChartDefinition>,
        fhirSearchList: List<String>,
    ): DashboardModel
}
