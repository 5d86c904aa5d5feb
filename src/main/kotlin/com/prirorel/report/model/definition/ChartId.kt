/*
 * Property contract for items that record the id of their chart.
 */
package com.prirorel.report.model.definition

interface ChartId {
    val chartId: Int
}
