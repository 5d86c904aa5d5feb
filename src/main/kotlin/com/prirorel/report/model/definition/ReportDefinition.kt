package com.prirorel.report.model.definition

import com.prirorel.report.DateRange

/**
 * The encounter and organization searches of a daily summary, with its definitions and range.
 */
interface ReportDefinition {
    /**
     * generateReport answers one collection per item, in this list's order.
     */
    val dataItemDefinitions: List<DataItemDefinition>
    val ancDailySummaryConfigList: List<ANCDailySummaryConfig>
    val fhirSearchQueryExpressions: List<String>
    val dateRange: DateRange
}
