/*
 * Pairs a location identifier with its list of LocationData entries.
 */
package com.prirorel.report

/**
 * As a data class, equality and hashing use both fields.
 */
data class MapData(val locationId: String,val  categoryResponse: List<LocationData>)
