package com.prirorel.report

/**
 * One daily definition category: its summary PDF and its register rows, column name to value.
 */
class DataResult(
    val categoryId: String,
    val summaryPdf: ByteArray,
    val finalResultList: List<Map<String, String>>
)
