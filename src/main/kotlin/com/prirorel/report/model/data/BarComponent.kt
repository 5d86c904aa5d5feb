/*
 * Declares a bar part that carries a value and an integer barChartItemId.
 */
package com.prirorel.report.model.data

interface BarComponent : Id, Value {
    val barChartItemId: Int
}
