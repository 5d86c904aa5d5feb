/*
 * Single read-only property contract, letting any implementer expose a title string.
 */
package com.prirorel.report.model.definition

interface Title {
    val title: String
}
