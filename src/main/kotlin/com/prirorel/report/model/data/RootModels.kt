package com.prirorel.report.model.data

/**
 * The result classes that already stand in the root package with the members the library uses.
 */
typealias DataItem = com.prirorel.report.DataItem
/**
 * These are only aliases, so any change to the root classes changes these types too.
 */
typealias DataCollection = com.prirorel.report.DataCollection
typealias ScoreCardItem = com.prirorel.report.ScoreCardItem
typealias BarComponentData = com.prirorel.report.BarComponentData
typealias LineChartItem = com.prirorel.report.LineChartItem
