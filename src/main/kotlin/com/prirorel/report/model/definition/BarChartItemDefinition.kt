/*
 * One bar: its id and the definitions of its components.
 */
package com.prirorel.report.model.definition

data class BarChartItemDefinition(
    override val id: Int,
    val barComponentList: List<BarComponent>
) : Id
