/*
 * Combines the Register properties with the pages of summary cells.
 */
package com.prirorel.report

/**
 * Despite its name, fhirPathList holds whole SummaryPage objects, and each page carries its own
 * items.
 */
data class SummaryRegister (override var organizationId: String,
                            override var serverBase: String,
                            override var startDate: String,
                            override var endDate: String,
                            override var outputFileName: String,
                            var fhirPathList : List<SummaryPage>) : Register
