/*
 * Exposes reporting operations over a FHIR server as plain blocking calls. Each method takes the
 * client from the given FhirClientProvider, casts it to GenericClient, wraps it in a new
 * ReportMetaDataGenImpl or ReportGeneratorContextImpl, and hands its arguments to that helper.
 * Every method except getOrganizationHierarchy runs the helper inside runBlocking, so the calling
 * thread waits until the result is ready. No state carries over between calls. The ANC daily
 * summary is the only path that builds its own query definitions: an Encounter query and an
 * Organization lookup, both tied to the same organization id.
 */
package com.prirorel.report

import ca.uhn.fhir.rest.client.impl.GenericClient
import ca.uhn.fhir.rest.param.ParamPrefixEnum
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.prirorel.report.ReportGeneratorContextImpl.Companion.DELIVERY_AND_POSTNATAL_BABY
import com.prirorel.report.filters.DateFilter
import com.prirorel.report.filters.LogicalIdFilter
import com.prirorel.report.filters.ResourceTypeFilter
import com.prirorel.report.filters.ServiceProviderFilter
import com.prirorel.report.filters.TagFilter
import com.prirorel.report.model.data.BarChartItemDataCollection
import com.prirorel.report.model.data.LineChartItemCollection
import com.prirorel.report.model.data.PieChartItemDataCollection
import com.prirorel.report.model.data.ScoreCardItem
import com.prirorel.report.model.definition.ANCDailySummaryConfig
import com.prirorel.report.model.definition.BarChartDefinition
import com.prirorel.report.model.definition.IndicatorItem
import com.prirorel.report.model.definition.LineChart
import com.prirorel.report.model.definition.PieChartDefinition
import com.prirorel.report.model.definition.TabularItem
import kotlinx.coroutines.runBlocking
import org.hl7.fhir.r4.model.Enumerations.ResourceType

/**
 * Singleton with no fields, so callers share nothing through it; each call builds a fresh helper
 * around the client it is given.
 */
object JvmReportGenerator : ReportGenerator {
    override fun getAncDailySummaryData(
        fhirClientProvider: FhirClientProvider,
        dateRange: DateRange,
        organizationId: String,
        ancDailySummaryConfigList: List<ANCDailySummaryConfig>,
        fhirSearchList: List<String>
    ): List<DataResult> {
        // The value of this block is the method's result, and the caller's thread stays blocked
        // until generateDailySummaryReport returns.
        return runBlocking {
            // The provider must hand out a GenericClient; any other client type makes this cast
            // throw ClassCastException before any query is assembled.
            val fhirClient = fhirClientProvider.fhirClient as GenericClient
            val reportGeneratorContext = ReportGeneratorContextImpl(fhirClient)
            // Restricts the first data item to Encounter resources, which the tag, date and
            // service-provider filters below then narrow.
            val searchFilters = ResourceTypeFilter(ResourceType.ENCOUNTER)
            // Tag filter built from DELIVERY_AND_POSTNATAL_BABY with its flag set to true; both
            // values go to TagFilter as they stand.
            val tagFilter = TagFilter(DELIVERY_AND_POSTNATAL_BABY, true)
            val organizationSearchFilter = ResourceTypeFilter(ResourceType.ORGANIZATION)


            // Both bounds are inclusive (ge and le), so an encounter dated exactly on startDate or
            // exactly on endDate passes its filter.
            val startDateFilter =
                DateFilter(dateRange.startDate, ParamPrefixEnum.GREATERTHAN_OR_EQUALS)
            val endDateFilter = DateFilter(dateRange.endDate, ParamPrefixEnum.LESSTHAN_OR_EQUALS)
            // The same organizationId is used twice: as the service provider of the encounters and
            // as the logical id of the Organization fetched below, so both definitions point at
            // one organization.
            val serviceProviderFilter = ServiceProviderFilter(organizationId)
            val organizationFilter = LogicalIdFilter(organizationId)


            // Groups the five Encounter filters into one data item definition. They are passed as
            // a mutable list in the order they were built.
            val encounterDef = DataItemDefinitionImpl(
                mutableListOf(
                    searchFilters, tagFilter, startDateFilter,
                    endDateFilter, serviceProviderFilter
                )
            )
            // Second data item: the Organization resource whose logical id is organizationId.
            val organizationDef =
                DataItemDefinitionImpl(mutableListOf(organizationSearchFilter, organizationFilter))
            val mapper = jacksonObjectMapper().apply{
                configure(
                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false
                )
            }
            // Bundles both data item definitions, encounter first, with the caller's config list,
            // search strings and date range. All of these go to the context in a single
            // definition.
            val ancDailySummaryReportDefinition = ReportDefinitionImpl(
                mutableListOf(encounterDef, organizationDef),
                ancDailySummaryConfigList,
                fhirSearchList,
                dateRange
            )
            reportGeneratorContext.generateDailySummaryReport(ancDailySummaryReportDefinition)

        }
    }

    /**
     * Runs without runBlocking: the hierarchy lookup happens directly on the caller's thread, and
     * its result is returned unchanged.
     */
    override fun getOrganizationHierarchy(
        fhirClientProvider: FhirClientProvider, organizationId: String
    ): List<OrgItem> {
        val fhirClient = fhirClientProvider.fhirClient as GenericClient
        val reportMetaDataGen = ReportMetaDataGenImpl(fhirClient)
        return reportMetaDataGen.getOrganizationHierarchy(organizationId)
    }

    /**
     * Passes every definition list through unchanged to one helper call, which produces the whole
     * DashboardModel. The per-section methods below use the same helper type, one section at a
     * time.
     */
    override fun getOverallDataToCache(
        fhirClientProvider: FhirClientProvider,
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        lineCharts: List<LineChart>,
        barChartDefinitionItems: List<BarChartDefinition>,
        tabularItems: List<TabularItem>,
        pieChartDefinition: List<PieChartDefinition>,
        fhirSearchList: List<String>
    ): DashboardModel {
        return runBlocking {
            val fhirClient = fhirClientProvider.fhirClient as GenericClient
            val reportMetaDataGen = ReportMetaDataGenImpl(fhirClient)
            reportMetaDataGen.getOverallDataToCache(
                organizationId,
                dateRange,
                indicatorItems,
                lineCharts,
                barChartDefinitionItems,
                tabularItems,
                pieChartDefinition,
                fhirSearchList
            )
        }
    }

    /**
     * Needs only the organization and date range, with no definitions or search strings, and
     * returns one DateWiseMapData per entry the helper produces.
     */
    override fun getMapData(
        fhirClientProvider: FhirClientProvider,
        organizationId: String,
        dateRange: DateRange
    ): List<DateWiseMapData> {
        return runBlocking {
            val fhirClient = fhirClientProvider.fhirClient as GenericClient
            val reportMetaDataGen = ReportMetaDataGenImpl(fhirClient)
            reportMetaDataGen.getMapData(organizationId, dateRange)
        }
    }

    /**
     * Takes the same arguments and returns the same map type as getFacilityData, but calls the
     * helper's getData instead.
     */
    override fun getData(
        fhirClientProvider: FhirClientProvider,
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>, fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>> {
        return runBlocking {
            val fhirClient = fhirClientProvider.fhirClient as GenericClient
            val reportMetaDataGen = ReportMetaDataGenImpl(fhirClient)
            reportMetaDataGen.getData(organizationId, dateRange, indicatorItems, fhirSearchList)
        }
    }

    /**
     * Passes the pie chart definitions and search strings through and returns the helper's map as
     * is.
     */
    override fun getPieChartData(
        fhirClientProvider: FhirClientProvider,
        organizationId: String,
        dateRange: DateRange,
        pieChartDefinitions: List<PieChartDefinition>, fhirSearchList: List<String>
    ): Map<String, List<PieChartItemDataCollection>> {
        return runBlocking {
            val fhirClient = fhirClientProvider.fhirClient as GenericClient
            val reportMetaDataGen = ReportMetaDataGenImpl(fhirClient)
            reportMetaDataGen.getPieChartData(
                organizationId,
                dateRange,
                pieChartDefinitions,
                fhirSearchList
            )
        }
    }

    /**
     * Same shape as getData, but the items passed are TabularItem definitions, forwarded to the
     * helper's getTabularData.
     */
    override fun getTabularData(
        fhirClientProvider: FhirClientProvider,
        organizationId: String,
        dateRange: DateRange,
        tabularItems: List<TabularItem>,
        fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>> {
        return runBlocking {
            val fhirClient = fhirClientProvider.fhirClient as GenericClient
            val reportMetaDataGen = ReportMetaDataGenImpl(fhirClient)
            reportMetaDataGen.getTabularData(
                organizationId,
                dateRange,
                tabularItems,
                fhirSearchList
            )
        }
    }

    /**
     * Calls the helper's getFacilityData with the indicator list and search strings. It builds a
     * new ReportMetaDataGenImpl, so nothing computed by getData is reused here.
     */
    override fun getFacilityData(
        fhirClientProvider: FhirClientProvider,
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>> {
        return runBlocking {
            val fhirClient = fhirClientProvider.fhirClient as GenericClient
            val reportMetaDataGen = ReportMetaDataGenImpl(fhirClient)
            reportMetaDataGen.getFacilityData(
                organizationId,
                dateRange,
                indicatorItems,
                fhirSearchList
            )
        }
    }

    /**
     * The parameter named indicatorItems holds BarChartDefinition values and is forwarded as is to
     * getBarChartData.
     */
    override fun getBarChartData(
        fhirClientProvider: FhirClientProvider,
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<BarChartDefinition>,
        fhirSearchList: List<String>
    ): Map<String, List<BarChartItemDataCollection>> {
        return runBlocking {
            val fhirClient = fhirClientProvider.fhirClient as GenericClient
            val reportMetaDataGen = ReportMetaDataGenImpl(fhirClient)
            reportMetaDataGen.getBarChartData(
                organizationId,
                dateRange,
                indicatorItems,
                fhirSearchList
            )
        }
    }

    /**
     * Like every wrapper here, this one creates its own ReportMetaDataGenImpl and blocks until the
     * helper's getLineChartData returns its map.
     */
    override fun getLineChartData(
        fhirClientProvider: FhirClientProvider,
        organizationId: String,
        dateRange: DateRange,
        lineCharts: List<LineChart>,
        fhirSearchList: List<String>
    ): Map<String, List<LineChartItemCollection>> {
        return runBlocking {
            val fhirClient = fhirClientProvider.fhirClient as GenericClient
            val reportMetaDataGen = ReportMetaDataGenImpl(fhirClient)
            reportMetaDataGen.getLineChartData(
                organizationId,
                dateRange,
                lineCharts,
                fhirSearchList
            )
        }
    }

}
