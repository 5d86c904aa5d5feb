package com.prirorel.report

/**
 * One day of map data: per service provider, the positions of its encounter locations.
 */
data class DateWiseMapData(
    val dateKey: String,
    val dateResponse: Map<String, MutableMap<String, PositionData>>
)
