/*
 * Pairs one category id with its code strings; equality compares both values.
 */
package com.prirorel.report.model.definition

data class MapCodes(
    val categoryId: String,
    val codes: List<String>
)
