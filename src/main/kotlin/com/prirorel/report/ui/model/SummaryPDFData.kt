/*
 * What PdfGenerator prints: the title, organization name and date range, then each summary page as
 * its own table.
 */
package com.prirorel.report.ui.model

import com.prirorel.report.DateRange
import com.prirorel.report.model.definition.SummaryPage
import org.hl7.fhir.r4.model.Organization

data class SummaryPDFData(
    val title: String,
    val dateRange: DateRange,
    val organization: Organization,
    val summaryPages: List<SummaryPage>
)
