/*
 * Declares drawers, which draw a Chart, and a main that builds a BarChart, takes its
 * date-to-bundle map from prepareForProcessing and collects items into a fresh map via
 * processBundleForChart.
 */
@file:JvmName("ChartDrawerKt")

package com.prirorel.report

import com.prirorel.report.model.data.ChartDefinition
import com.prirorel.report.model.data.ChartItem

abstract class ChartDrawer {

    abstract fun drawChart(chart: Chart)

}

fun main() {
    val dateRange = DateRange("01/03/2023", "20/03/2023")
    val chartDefiniton = ChartDefinition(
        name = "name",
        fhirPath = "fhirpath"
    )
    val chart = BarChart(
        organizationId = "orgid",
        dateRange = dateRange,
        ChartDefinition = listOf(chartDefiniton),
        fhirSearchList = listOf("apple", "banana", "orange", "grape")
    )
    val localeDateToBigBundle = chart.prepareForProcessing()
    val chartItemMapWithDate : MutableMap<String, MutableList<ChartItem>> = mutableMapOf()
    // Items here carry "orgID", not the chart's own "orgid" property.
    chart.processBundleForChart(localeDateToBigBundle, listOf(ChartDefinition("name", "fhirpath")), organizationId = "orgID", chartItemMapWithDate)

}
