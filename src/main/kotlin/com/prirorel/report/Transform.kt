/*
 * Pairs an operator string with a Long operand, as listed in SummaryColumnItem.transform.
 */
package com.prirorel.report

data class Transform(val operator: String, val operand: Long)
