/*
 * Integer id shared by the definition classes of this package.
 */
package com.prirorel.report.model.definition

interface Id {
    val id: Int
}
