/*
 * Name contract shared by bar and line chart items.
 */
package com.prirorel.report.model.definition

interface Name {
    val name: String
}
