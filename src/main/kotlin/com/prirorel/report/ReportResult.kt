package com.prirorel.report

import com.prirorel.report.model.data.DataCollection
import com.prirorel.report.model.definition.SummaryPage
import org.hl7.fhir.r4.model.Organization

/**
 * Result of one report run; the daily registers are a list of lists, one inner list per register.
 */
data class ReportResult(
    //All the daily registers
    val dailyRegisterResult: List<List<DataCollection>>,
    //All summary pages
    val summaryRegisterResult: List<SummaryPage>,
    //Information about the reporting organization
    val organizationResult: Organization
)
