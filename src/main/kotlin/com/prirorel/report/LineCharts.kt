/*
 * Line chart holding its own chart definitions; all processing comes from Chart's default methods.
 */
package com.prirorel.report

import com.prirorel.report.model.data.ChartDefinition

class LineCharts(
    override val organizationId: String,
    override val dateRange: DateRange,
    override val fhirSearchList: List<String>,
    val ChartDefinition: List<ChartDefinition>
) : Chart {

}
