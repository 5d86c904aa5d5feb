package com.prirorel.report

/**
 * A location's position with its count of responses per category.
 */
data class PositionData(
    val lat: Double,
    val lng: Double,
    val categoryResponse: Map<String, Int> = mapOf()
)
