/*
 * Declares from and to bounds, both kept as strings rather than date types.
 */
package com.prirorel.report.model.data

interface Date {
    val from: String
    val to: String
}
