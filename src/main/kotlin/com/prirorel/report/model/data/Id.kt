/*
 * Integer id shared by the chart data classes of this package.
 */
package com.prirorel.report.model.data

interface Id {
    val id: Int
}
