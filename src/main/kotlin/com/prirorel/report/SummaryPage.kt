/*
 * Groups summary cells under a column count; both properties can be reassigned.
 */
package com.prirorel.report

data class SummaryPage(var noOfCols: Int, var items: List<SummaryColumnItem>)
