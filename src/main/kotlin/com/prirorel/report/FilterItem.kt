/*
 * Pairs an id and name with a list of FilterOptions entries.
 */
package com.prirorel.report

data class FilterItem(
    val id: String,
    val name: String,
    val options: List<FilterOptions>
)
