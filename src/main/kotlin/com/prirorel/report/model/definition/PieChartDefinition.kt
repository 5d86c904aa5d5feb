package com.prirorel.report.model.definition

/**
 * The slices of one pie chart category.
 */
data class PieChartDefinition(
    val categoryId: String,
    val item: List<PieChartItemDefinition>
)
