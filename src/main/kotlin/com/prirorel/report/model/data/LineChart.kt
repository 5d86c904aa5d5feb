/*
 * One line entry: a string value, from/to string bounds and an integer lineId.
 */
package com.prirorel.report.model.data

interface LineChart : Value, Date {
    val lineId: Int
}
