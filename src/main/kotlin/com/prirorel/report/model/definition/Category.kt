/*
 * Property contract letting any definition expose an optional category; null is allowed.
 */
package com.prirorel.report.model.definition

interface Category {
    val category: String?
}
