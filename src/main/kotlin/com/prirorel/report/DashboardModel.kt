package com.prirorel.report

import com.prirorel.report.model.data.BarChartItemDataCollection
import com.prirorel.report.model.data.LineChartItemCollection
import com.prirorel.report.model.data.PieChartItemDataCollection
import com.prirorel.report.model.data.ScoreCardItem

/**
 * Every dashboard section of one organization and range, each keyed by day.
 */
data class DashboardModel(
    val scoreCardData: Map<String, List<ScoreCardItem>>,
    val lineChartData: Map<String, List<LineChartItemCollection>>,
    val barChartData: Map<String, List<BarChartItemDataCollection>>,
    val tabularData: Map<String, List<ScoreCardItem>>,
    val pieChartData: Map<String, List<PieChartItemDataCollection>>
)
