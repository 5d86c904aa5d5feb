package com.prirorel.report.model.data

/**
 * One bar of a chart: its item id and the value of each of its components.
 */
data class BarComponentCategory(
    override val id: Int,
    val barComponentData: List<BarComponentData>
) : Id
