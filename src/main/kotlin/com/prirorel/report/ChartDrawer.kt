package com.prirorel.report

/**
 * Subclasses decide how a Chart is rendered; nothing here reads its data.
 */
abstract class ChartDrawer {

    abstract fun drawChart(chart: Chart)

}
