/*
 * Declares a read-only value kept as a String, shared by several chart types.
 */
package com.prirorel.report.model.data

interface Value {
    val value: String
}
