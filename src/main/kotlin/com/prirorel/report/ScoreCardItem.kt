/*
 * Pairs an organization and indicator with a value; from and to default to null.
 */
package com.prirorel.report

data class ScoreCardItem (val orgId: String, val indicatorId: Int, val value: String, val from: String? = null, val to :String? = null)
