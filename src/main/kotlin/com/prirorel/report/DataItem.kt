/*
 * Immutable holder for one content string; equality compares that content.
 */
package com.prirorel.report

data class DataItem(
    val content: String
)
