/*
 * Keeps, under one category id, rows of daily column items plus the summary pages, all read-only.
 */
package com.prirorel.report.model.definition

data class ANCDailySummaryConfigWithCategory(val categoryId:String, val daily:List<List<DailyColumnItem>>, val summary:List<SummaryPage>)
