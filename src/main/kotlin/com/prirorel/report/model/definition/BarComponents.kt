/*
 * Leaf of the bar chart tree; barChartItemId refers back to its owning item.
 */
package com.prirorel.report.model.definition

data class BarComponents(
    override val id: Int,
    val barChartItemId: Int,
    val legendText: String,
    override val legendColorHex: String,
    override val fhirPath: String
) : Id, LegendColorHex, FhirPath
