/*
 * Holds report settings: nested lists of daily column items plus a list of summary pages.
 */
package com.prirorel.report

data class ANCDailySummaryConfig (
     val daily: List<List<DailyColumnItem>>,
     val summary: List<SummaryPage>
)
