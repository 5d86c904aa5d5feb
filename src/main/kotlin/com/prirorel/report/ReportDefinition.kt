/*
 * Read-only contract supplying data item definitions, daily column items, summary pages and FHIR
 * search query strings.
 */
package com.prirorel.report

interface ReportDefinition {
    val dataItemDefinitions: List<DataItemDefinition>
    /**
     * An outer list whose elements are themselves lists of DailyColumnItem.
     */
    val dailyFhirPathExpressions : List<List<DailyColumnItem>>
    val summaryFhirPathExpressions : List<SummaryPage>
    val fhirSearchQueryExpressions : List<String>
}
