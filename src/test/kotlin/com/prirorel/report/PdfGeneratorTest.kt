/*
 * This test builds a summary PDF from two SummaryPages, reads it back with PdfReader and extracts
 * each page's text. Each SummaryPage becomes one PDF page. The header shows the title, the
 * organization's name and the range as "start - end". The checks use contains, so only the
 * presence of text is tested, not its layout or order.
 */
package com.prirorel.report

import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import com.prirorel.report.model.definition.SummaryColumnItem
import com.prirorel.report.model.definition.SummaryPage
import com.prirorel.report.ui.model.SummaryPDFData
import com.prirorel.report.ui.pdf.PdfGenerator
import org.hl7.fhir.r4.model.Organization
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PdfGeneratorTest {
    @Test
    fun `summary pdf reads back with organization, range and cells`() {
        val pages = listOf(
            SummaryPage(3, mutableListOf(
                SummaryColumnItem(2, 1, "Antenatal attendance"), SummaryColumnItem(1, 2, "Total", bold = true),
                SummaryColumnItem(content = "17"), SummaryColumnItem(content = "4")
            )),
            SummaryPage(2, mutableListOf(SummaryColumnItem(content = "Deliveries"), SummaryColumnItem(content = "9")))
        )
        val bytes = PdfGenerator.generateSummaryPdfBytes(
            SummaryPDFData("ANC summary", DateRange("2023-03-01", "2023-03-31"),
                Organization().setName("Sabon Gari Clinic"), pages)
        )
        val reader = PdfReader(bytes)
        // Two SummaryPages give exactly two pages.
        assertEquals(2, reader.numberOfPages)
        val first = PdfTextExtractor(reader).getTextFromPage(1)
        listOf("ANC summary", "Sabon Gari Clinic", "2023-03-01 - 2023-03-31", "Antenatal attendance", "Total", "17")
            .forEach { assertTrue(first.contains(it), "$it in $first") }
        // Only the cell text is checked on the second page; its header is not.
        assertTrue(PdfTextExtractor(reader).getTextFromPage(2).contains("Deliveries"))
    }
}
