/*
 * Defines the shared chart contract (an organization, a date range and FHIR search strings) plus
 * default methods that turn per-date FHIR bundles into named chart items.
 */
package com.prirorel.report

import com.prirorel.report.model.data.ChartDefinition
import com.prirorel.report.model.data.ChartItem
import org.hl7.fhir.r4.model.Bundle

interface Chart {

    abstract val organizationId : String
    abstract val dateRange : DateRange
    abstract val fhirSearchList : List<String>

    fun mockTest(){
    }

    /**
     * Returns a new, empty map from date string to bundle on every call.
     */
    fun prepareForProcessing() : Map<String, Bundle>{
        val localeDateToBigBundle = mutableMapOf<String, Bundle>()
        return localeDateToBigBundle
    }

    fun processBundleForChart(localeDateToBigBundle : Map<String, Bundle>, chartDefinitions : List<ChartDefinition>, organizationId : String, chartItemMapWithDate : MutableMap<String, MutableList<ChartItem>>) {
        localeDateToBigBundle.forEach { (date, bundle) ->
            val chartItemList = mutableListOf<ChartItem>()
            // Items take the organizationId argument, which shadows the interface property of the
            // same name.
            chartItemList.addAll(chartDefinitions.map { chartDefn : ChartDefinition ->
                val result = FhirPathEvaluator.extractValueFromResourceAndFhirPathExpression(bundle, chartDefn.fhirPath)
                ChartItem(chartDefn.name, result, organizationId)
            })
            // Append to the existing list for this date, or start a new one
            if (chartItemMapWithDate.containsKey(date)) {
                chartItemMapWithDate[date]?.addAll(chartItemList)
            } else {
                chartItemMapWithDate[date] = chartItemList
            }
        }

    }

}
