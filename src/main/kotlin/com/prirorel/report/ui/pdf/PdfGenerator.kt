/*
 * Builds an A4 PDF in memory and returns its bytes. Each SummaryPage becomes one full-width table
 * whose cells keep their spans and bold flag.
 */
package com.prirorel.report.ui.pdf

import com.lowagie.text.Document
import com.lowagie.text.Font
import com.lowagie.text.PageSize
import com.lowagie.text.Paragraph
import com.lowagie.text.Phrase
import com.lowagie.text.pdf.PdfPCell
import com.lowagie.text.pdf.PdfPTable
import com.lowagie.text.pdf.PdfWriter
import com.prirorel.report.ui.model.SummaryPDFData
import java.io.ByteArrayOutputStream

/**
 * Writes the summary as a PDF: its title, organization and range, then one table per summary page.
 */
object PdfGenerator {
    private val normalFont = Font(Font.HELVETICA, 9f)
    private val boldFont = Font(Font.HELVETICA, 9f, Font.BOLD)

    fun generateSummaryPdfBytes(summaryPDFData: SummaryPDFData): ByteArray {
        val output = ByteArrayOutputStream()
        val document = Document(PageSize.A4)
        // The writer must be bound to the document before open, or nothing reaches output.
        PdfWriter.getInstance(document, output)
        document.open()
        document.add(Paragraph(summaryPDFData.title, Font(Font.HELVETICA, 14f, Font.BOLD)))
        document.add(Paragraph(summaryPDFData.organization.name ?: "", boldFont))
        document.add(Paragraph("${summaryPDFData.dateRange.startDate} - ${summaryPDFData.dateRange.endDate}", normalFont))
        summaryPDFData.summaryPages.forEachIndexed { index, page ->
            if (index > 0) document.newPage()
            // noOfCols fixes the column count, and cells wrap to a new row once that many columns
            // are filled.
            val table = PdfPTable(page.noOfCols).apply { widthPercentage = 100f; setSpacingBefore(10f) }
            page.items.forEach { item ->
                table.addCell(PdfPCell(Phrase(item.content ?: "", if (item.bold) boldFont else normalFont)).apply {
                    rowspan = item.rowSpan
                    colspan = item.colSpan
                })
            }
            // Pads a partly filled last row with empty cells, because the table leaves out rows
            // that are not complete.
            table.completeRow()
            document.add(table)
        }
        // Closing finishes the PDF in output; reading the bytes before this would give an
        // unfinished file.
        document.close()
        return output.toByteArray()
    }
}
