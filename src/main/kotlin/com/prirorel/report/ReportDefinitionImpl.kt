/*
 * Holds a report definition's data-item searches, daily summary configs, search query expressions
 * and date range exactly as passed in.
 */
package com.prirorel.report

import com.prirorel.report.model.definition.ANCDailySummaryConfig
import com.prirorel.report.model.definition.DataItemDefinition
import com.prirorel.report.model.definition.ReportDefinition

data class ReportDefinitionImpl(
    override val dataItemDefinitions: List<DataItemDefinition>,
    override val ancDailySummaryConfigList: List<ANCDailySummaryConfig>,
    override val fhirSearchQueryExpressions: List<String>,
    override val dateRange: DateRange
) : ReportDefinition
