/*
 * Property contract for an optional transform function, given as a nullable string.
 */
package com.prirorel.report.model.definition

interface DataTransform {
    val transformFunction: String?
}
