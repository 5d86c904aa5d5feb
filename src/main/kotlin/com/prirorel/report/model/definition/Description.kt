/*
 * Property contract for a non-null description, shared by bar charts and line items.
 */
package com.prirorel.report.model.definition

interface Description {
    val description: String
}
