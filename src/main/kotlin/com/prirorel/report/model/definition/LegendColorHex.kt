/*
 * Legend colour string contract, shared by bar components and line items.
 */
package com.prirorel.report.model.definition

interface LegendColorHex {
    val legendColorHex: String
}
