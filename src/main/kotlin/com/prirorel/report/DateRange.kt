package com.prirorel.report

/**
 * Inclusive range of days, each as yyyy-MM-dd.
 */
data class DateRange(val startDate: String, val endDate: String)
