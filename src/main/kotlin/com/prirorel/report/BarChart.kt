/*
 * Bar chart that holds its own chart definitions and inherits Chart's bundle-processing methods.
 */
package com.prirorel.report

import com.prirorel.report.model.data.ChartDefinition

class BarChart(
    override val organizationId: String,
    override val dateRange: DateRange,
    val ChartDefinition: List<ChartDefinition>,
    override val fhirSearchList: List<String>
) : Chart {

}
