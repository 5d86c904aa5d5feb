/*
 * Declares the report-generation contract and keeps, as JSON text, sample definitions for each
 * kind of report item that contract consumes. Most interface methods take a FhirClientProvider, an
 * organization id, a DateRange, a fhirSearchList and a list of parsed definitions, and return
 * chart, score-card, map or tabular results. The strings below supply those definitions: each
 * value to compute is a FHIRPath expression that navigates from Bundle, so the resources it reads
 * must be reachable as Bundle entries. All top-level values here are immutable strings, and
 * nothing in this file keeps state between calls.
 */
package com.prirorel.report

import com.prirorel.report.model.data.BarChartItemDataCollection
import com.prirorel.report.model.data.LineChartItemCollection
import com.prirorel.report.model.data.PieChartItemDataCollection
import com.prirorel.report.model.data.ScoreCardItem
import com.prirorel.report.model.definition.ANCDailySummaryConfig
import com.prirorel.report.model.definition.BarChartDefinition
import com.prirorel.report.model.definition.IndicatorItem
import com.prirorel.report.model.definition.LineChart
import com.prirorel.report.model.definition.PieChartDefinition
import com.prirorel.report.model.definition.TabularItem
import org.intellij.lang.annotations.Language

/**
 * The library's entry point: every call takes the caller's FhirClientProvider and the report
 * definitions, such as the ones below read with Jackson.
 */
interface ReportGenerator {
    /**
     * Takes dateRange before organizationId, the reverse of the other report methods, so
     * positional callers must keep this order. It is the only method that takes
     * ANCDailySummaryConfig definitions. It returns a flat List<DataResult> instead of a map keyed
     * by String. Like every method except getOrganizationHierarchy and getMapData, it also takes a
     * fhirSearchList of strings alongside the definitions.
     */
    fun getAncDailySummaryData(
        fhirClientProvider: FhirClientProvider,
        dateRange: DateRange,
        organizationId: String,
        ancDailySummaryConfigList: List<ANCDailySummaryConfig>,
        fhirSearchList: List<String>
    ): List<DataResult>

    /**
     * Unlike every other method, it takes no DateRange, definitions or fhirSearchList, so no
     * caller-chosen period or expression shapes its result. It returns a flat List<OrgItem> for
     * the given organization id.
     */
    fun getOrganizationHierarchy(fhirClientProvider: FhirClientProvider, organizationId: String): List<OrgItem>

    /**
     * Takes in one call all five definition lists that getData, getLineChartData, getBarChartData,
     * getTabularData and getPieChartData each take on their own, and returns one DashboardModel.
     * Here organizationId comes before dateRange, as in the single-chart methods but not in
     * getAncDailySummaryData, so named arguments avoid mixing the two orders. pieChartDefinition
     * is singular in name but is a list like the others.
     */
    fun getOverallDataToCache(
        fhirClientProvider: FhirClientProvider,
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        lineCharts: List<LineChart>,
        barChartDefinitionItems: List<BarChartDefinition>,
        tabularItems: List<TabularItem>,
        pieChartDefinition: List<PieChartDefinition>,
        fhirSearchList: List<String>
    ): DashboardModel

    /**
     * Takes only the provider, organization id and date range, with no definitions and no
     * fhirSearchList. What it computes is therefore fixed by the implementation and not by
     * caller-supplied FHIRPath. It returns a list of DateWiseMapData.
     */
    fun getMapData(fhirClientProvider: FhirClientProvider, organizationId: String, dateRange: DateRange): List<DateWiseMapData>

    /**
     * Takes IndicatorItem definitions shaped like the indicators string and returns lists of
     * ScoreCardItem under String keys. Its parameters and return type are identical to
     * getFacilityData, so the compiler won't catch a call to the wrong one of the two.
     */
    fun getData(
        fhirClientProvider: FhirClientProvider, organizationId: String, dateRange: DateRange,
        indicatorItems: List<IndicatorItem>, fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>>

    /**
     * Each PieChartDefinition, as in the pieChart string, holds a categoryId and a list of items,
     * each with its own expression and colour. Results come back as lists of
     * PieChartItemDataCollection under String keys.
     */
    fun getPieChartData(
        fhirClientProvider: FhirClientProvider, organizationId: String, dateRange: DateRange,
        pieChartDefinitions: List<PieChartDefinition>, fhirSearchList: List<String>
    ): Map<String, List<PieChartItemDataCollection>>

    /**
     * Takes TabularItem definitions like tabularChartDefinitions. It returns the same Map<String,
     * List<ScoreCardItem>> type as getData and getFacilityData, so tabular rows and indicator
     * score cards share one result type.
     */
    fun getTabularData(
        fhirClientProvider: FhirClientProvider, organizationId: String, dateRange: DateRange,
        tabularItems: List<TabularItem>, fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>>

    /**
     * Has the same parameters and return type as getData, and both take IndicatorItem lists. The
     * two are told apart only by name, so swapping one for the other still compiles.
     */
    fun getFacilityData(
        fhirClientProvider: FhirClientProvider, organizationId: String, dateRange: DateRange,
        indicatorItems: List<IndicatorItem>, fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>>

    /**
     * The definition parameter is named indicatorItems even though its type is
     * List<BarChartDefinition>, so a named-argument call must write indicatorItems = here. The
     * definitions look like barChartDefinitions, where each bar item carries a barComponentList of
     * components, each with its own legend and expression.
     */
    fun getBarChartData(
        fhirClientProvider: FhirClientProvider, organizationId: String, dateRange: DateRange,
        indicatorItems: List<BarChartDefinition>, fhirSearchList: List<String>
    ): Map<String, List<BarChartItemDataCollection>>

    /**
     * Takes LineChart definitions like lineChartIndicator, each holding lineChartItemDefinitions
     * with a legend title, colour and one counting expression per series. Results come back as
     * lists of LineChartItemCollection under String keys.
     */
    fun getLineChartData(
        fhirClientProvider: FhirClientProvider, organizationId: String, dateRange: DateRange,
        lineCharts: List<LineChart>, fhirSearchList: List<String>
    ): Map<String, List<LineChartItemCollection>>
}

/**
 * One chart in category sot-measles with eight bar items, each holding a single component whose
 * barChartItemId equals its item's id, 1 to 8. Every expression follows investigationForm, then
 * clinical, in sot-measles responses and ends at a different symptom linkId, counting answers
 * coded 'Yes'. With no such answer the result is 0, because count() of an empty collection is 0.
 * The linkId need not echo the item name: Arthralgia reads jointPain. The JSON starts at column
 * zero, so trimIndent removes no indent and only drops the blank line before the closing quotes.
 */
@Language("JSON")
val barChartDefinitions = """
[
  {
    "id": 7,
    "title": "Clinical Data",
    "categoryId": "sot-measles",
    "description": "Clinical data chart",
    "barChartItemDefinitions": [
      {
        "id": 1,
        "chartId": 1,
        "name": "fever",
        "barComponentList": [
          {
            "id": 1,
            "barChartItemId": 1,
            "legendText": "fever",
            "legendColorHex": "#488AC7",
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').item.where(linkId='investigationForm').item.where(linkId='clinical').item.where(linkId='fever').answer.value.where(code='Yes').count()"
            }
          }
        ]
      },
      {
        "id": 2,
        "chartId": 1,
        "name": "Rash",
        "barComponentList": [
          {
            "id": 1,
            "barChartItemId": 2,
            "legendText": "Rash",
            "legendColorHex": "#488AC7",
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').item.where(linkId='investigationForm').item.where(linkId='clinical').item.where(linkId='rash').answer.value.where(code='Yes').count()"
            }
          }
        ]
      },
      {
        "id": 3,
        "chartId": 1,
        "name": "Cough",
        "barComponentList": [
          {
            "id": 1,
            "barChartItemId": 3,
            "legendText": "Cough",
            "legendColorHex": "#488AC7",
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').item.where(linkId='investigationForm').item.where(linkId='clinical').item.where(linkId='cough').answer.value.where(code='Yes').count()"
            }
          }
        ]
      },
      {
        "id": 4,
        "chartId": 1,
        "name": "Conjunctivities",
        "barComponentList": [
          {
            "id": 1,
            "barChartItemId": 4,
            "legendText": "Conjunctivities",
            "legendColorHex": "#488AC7",
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').item.where(linkId='investigationForm').item.where(linkId='clinical').item.where(linkId='conjunctivities').answer.value.where(code='Yes').count()"
            }
          }
        ]
      },
      {
        "id": 5,
        "chartId": 1,
        "name": "Coryza",
        "barComponentList": [
          {
            "id": 1,
            "barChartItemId": 5,
            "legendText": "Coryza",
            "legendColorHex": "#488AC7",
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').item.where(linkId='investigationForm').item.where(linkId='clinical').item.where(linkId='coryza').answer.value.where(code='Yes').count()"
            }
          }
        ]
      },
      {
        "id": 6,
        "chartId": 1,
        "name": "Koplik Spots",
        "barComponentList": [
          {
            "id": 1,
            "barChartItemId": 6,
            "legendText": "Koplik Spots",
            "legendColorHex": "#488AC7",
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').item.where(linkId='investigationForm').item.where(linkId='clinical').item.where(linkId='koplikSpots').answer.value.where(code='Yes').count()"
            }
          }
        ]
      },
      {
        "id": 7,
        "chartId": 1,
        "name": "Lymphadenopathy",
        "barComponentList": [
          {
            "id": 1,
            "barChartItemId": 7,
            "legendText": "Lymphadenopathy",
            "legendColorHex": "#488AC7",
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').item.where(linkId='investigationForm').item.where(linkId='clinical').item.where(linkId='lymphadenopathy').answer.value.where(code='Yes').count()"
            }
          }
        ]
      },
      {
        "id": 8,
        "chartId": 1,
        "name": "Arthralgia",
        "barComponentList": [
          {
            "id": 1,
            "barChartItemId": 8,
            "legendText": "Arthralgia",
            "legendColorHex": "#488AC7",
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').item.where(linkId='investigationForm').item.where(linkId='clinical').item.where(linkId='jointPain').answer.value.where(code='Yes').count()"
            }
          }
        ]
      }
    ]
  }
]
        """.trimIndent()

/**
 * Eight rows, ids 0 to 7, spread over antenatal, postnatal and labour-and-delivery. redYellow and
 * yellowGreen are JSON strings, and Newborn Deaths puts a leading '!' on both, which no other row
 * does. Rows using encounter.distinct() count each encounter once per questionnaire. Antenatal
 * Care adds three such counts, so an encounter with both an anc-visit and a vitals response
 * contributes 2. Malaria Tests Done sums positive, negative and invalid results for code B54, so a
 * B54 Observation with any other value adds nothing. trimIndent drops only the last blank line, so
 * the two empty lines after ] remain.
 */
@Language("JSON")
val tabularChartDefinitions = """
[
  {
    "id": 0,
    "categoryId": "antenatal",
    "name": "Routine Immunization",
    "redYellow": "1",
    "yellowGreen": "2",
    "fhirPath": {
      "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.display.contains('routine-immunization')).count()"
    }
  },
  {
    "id": 1,
    "categoryId": "postnatal",
    "name": "Postnatal Mother Care",
    "redYellow": "1",
    "yellowGreen": "5",
    "fhirPath": {
      "expression":  "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/post-natal-mother').encounter.distinct().count()"
    }
  },
  {
    "id": 2,
    "categoryId": "postnatal",
    "name": "Postnatal Baby Care",
    "redYellow": "1",
    "yellowGreen": "5",
    "fhirPath": {
      "expression":  "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/post-natal-baby').encounter.distinct().count()"
    }
  },
  {
    "id": 3,
    "categoryId": "antenatal",
    "name": "Antenatal Care",
    "redYellow": "2",
    "yellowGreen": "2",
    "fhirPath": {
      "expression":  "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/anc-visit').encounter.distinct().count() + Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/anc-visit-v1').encounter.distinct().count() + Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/vitals').encounter.distinct().count()"
    }
  },
  {
    "id": 4,
    "categoryId": "labour-and-delivery",
    "name": "Newborn Registered",
    "redYellow": "5",
    "yellowGreen": "8",
    "fhirPath": {
      "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/delivery').item.where(linkId='1.0').answer.where(value.code='live-birth').count()"
    }
  },
  {
    "id": 5,
    "categoryId": "labour-and-delivery",
    "name": "Newborn Deaths",
    "redYellow": "!1",
    "yellowGreen": "!0",
    "fhirPath": {
      "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code = 'IPRD.DE67').where(value=true).count()"
    }
  },
  {
    "id": 6,
    "categoryId": "antenatal",
    "name": "Malaria Tests Done",
    "redYellow": "2",
    "yellowGreen": "5",
    "fhirPath": {
      "expression":  "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'B54').where(value = 'positive' or value.coding.code = 'positive').count() + Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'B54').where(value = 'negative' or value.coding.code = 'negative').count() + Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'B54').where(value = 'invalid' or value.coding.code = 'invalid').count()"
    }
  },
  {
    "id": 7,
    "categoryId": "antenatal",
    "name": "Malaria Tests Positive",
    "redYellow": "2",
    "yellowGreen": "5",
    "fhirPath": {
      "expression":  "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'B54').where(value = 'positive' or value.coding.code = 'positive').count()"
    }
  }
]


        """.trimIndent()

/**
 * One chart, Medical Tests Trend, with four series. RDT tests adds all Observations coded B54 to
 * the malaria-test-result answers in patient-registration-v1 responses. RDT positive does the same
 * for positive results only. The Observation part of RDT positive matches value as a plain string
 * or as a coding code, so both answer forms count. ITN given counts no-of-itn answers above 0, so
 * an answer of 0 is left out. IPTp given matches vaccineCode display with contains, so any display
 * that includes 'IPTp-SP dose' counts.
 */
@Language("JSON")
val lineChartIndicator = """
[
  {
    "id": 1,
    "title": "Medical Tests Trend",
    "categoryId": "antenatal",
    "lineChartItemDefinitions": [
      {
        "id": 1,
        "chartId": 1,
        "legendColorHex": "#488AC7",
        "legendTitle": "RDT tests",
        "name": "RDT tests",
        "description": "RDT tests occurred",
        "numberFormat": "none",
        "fhirPath": {
          "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code='B54').count() + Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/patient-registration-v1').item.where(linkId='malaria-test-result').answer.count()"
        }
      },
      {
        "id": 2,
        "chartId": 1,
        "legendColorHex": "#FF9933",
        "legendTitle": "IPTp given",
        "name": "IPTp given",
        "description": "IPTp given",
        "numberFormat": "none",
        "fhirPath": {
          "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.display.contains('IPTp-SP dose')).count()"
        }
      },
      {
        "id": 3,
        "chartId": 1,
        "legendColorHex": "#808080",
        "legendTitle": "RDT positive",
        "name": "RDT positive",
        "description": "RDT positive",
        "numberFormat": "none",
        "fhirPath": {
          "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'B54').where(value.coding.code='positive' or value='positive').count() + Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/patient-registration-v1').item.where(linkId='malaria-test-result').answer.where(value='positive').count()"
        }
      },
      {
        "id": 4,
        "chartId": 1,
        "legendColorHex": "#105234",
        "legendTitle": "ITN Given",
        "name": "ITN given",
        "description": "ITN given",
        "numberFormat": "none",
        "fhirPath": {
          "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/patient-registration-v1').item.where(linkId='no-of-itn').answer.where(value>0).count()"
        }
      }
    ]
  }
]
        """.trimIndent()

/**
 * One indicator whose expression divides the number of finalClassification answers coded '1' or
 * '2' by the number of all sot-measles responses. FHIRPath '/' yields a decimal, so 3 matches
 * among 12 responses gives 0.25. The redYellow and yellowGreen strings, 0.1 and 0.2, lie in that
 * same 0-to-1 range. With no sot-measles responses the divisor is 0, and FHIRPath division then
 * returns an empty result instead of a number.
 */
@Language("JSON")
val indicators = """
[
{
        "id": 15,
        "name": "Measles and Rubella Confirmed / suspected",
        "description": "confirmed cases of Measles and Rubella",
        "redYellow": "0.1",
        "yellowGreen": "0.2",
        "numberFormat": "percent",
        "fhirPath": {
          "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').item.where(linkId='investigationForm').item.where(linkId='classification').item.where(linkId='finalClassification').answer.value.where(code='1' or code='2').count() / Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/sot-measles').count()"
        }
      }
]
""".trimIndent()


/**
 * A single child-immunization category whose three items, Penta 1 to 3, count Immunizations by
 * exact vaccineCode code instead of by display text. All three share chartId 2 and one header, and
 * differ in id, 0 to 2, and in colour. Each uses numberFormat percent, but the expressions yield
 * only raw counts, so any percentage has to be derived from these counts elsewhere.
 */
@Language("JSON")
val pieChart = """
[
 {
        "categoryId": "child-immunization",
        "item": [
            {
                "id": 0,
                "chartId": 2,
                "name": "Penta 1",
                "header": "Child Immunization",
                "description": "Penta 1 administration",
                "colorHex": "#05f6d5",
                "numberFormat": "percent",
                "fhirPath": {
                    "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE143').count()"
                }
            },
            {
                "id": 1,
                "chartId": 2,
                "name": "Penta 2",
                "header": "Child Immunization",
                "description": "Penta 2 administration",
                "colorHex": "#663d80",
                "numberFormat": "percent",
                "fhirPath": {
                    "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE144').count()"
                }
            },
            {
                "id": 2,
                "chartId": 2,
                "name": "Penta 3",
                "header": "Child Immunization",
                "description": "Penta 3 administration",
                "colorHex": "#443380",
                "numberFormat": "percent",
                "fhirPath": {
                    "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE145').count()"
                }
            }
        ]
    }
]
""".trimIndent()

/**
 * Five pairs of columnName and fhirPath, where fhirPath is a bare string instead of an object with
 * an expression field as in the other definitions here, so the two shapes are not interchangeable.
 * The ANC 1 and ANC 4 columns count no-of-anc-visits answers equal to 1 and to 4 in any
 * QuestionnaireResponse, since no questionnaire filter is applied. A visit answered 4 therefore
 * counts under ANC 4 only, not under ANC 1. Number of IpTp doses uses the same expression as the
 * IPTp given line-chart series.
 */
@Language("JSON")
val ancMetaData = """
[
  {
    "columnName": "Number of ANC visits",
    "fhirPath": "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/anc-visit').count()"
  },
  {
    "columnName": "Number of ANC 1 visits",
    "fhirPath": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='vitals').item.where(linkId='no-of-anc-visits').answer.where(value=1).count()"
  },
  {
    "columnName": "Number of ANC 4 visits",
    "fhirPath": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='vitals').item.where(linkId='no-of-anc-visits').answer.where(value=4).count()"
  },
  {
    "columnName": "Number of IpTp doses",
    "fhirPath": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.display.contains('IPTp-SP dose')).count()"
  },
  {
    "columnName": "Number of RDT tests",
    "fhirPath": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'B54').count()"
  }
]
    """.trimIndent()

/**
 * A seven-column summary table whose cells come in reading order, each being either fixed content,
 * optionally bold, or a fhirPath with an optional transform list of operator and operand pairs.
 * The spans fill noOfCols: the age block has a rowSpan-2 label, five one-column headers and a
 * rowSpan-2 total, 1+5+1 = 7, and its five value cells then fill columns 2 to 6 of the next row.
 * Each two-step age transform's upper operand reappears as the next one's lower operand under >=
 * and <=, so a value equal to it meets both. The gestation cells use '<' for the upper bound.
 */
@Language("JSON")
val summaryFhirPathList = """
[
{
  "noOfCols": 7,
  "items": [
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "Maternal Health(Ante-Natal Care)"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "content": "Total",
    "bold" : true
  },
  {
    "rowSpan": 2,
    "colSpan": 1,
    "content": "Antenatal attendance by pregnant women"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "content": "10-14 yrs",
    "bold" : true
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "content": "15-19 yrs",
    "bold" : true
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "content": "20-35 yrs",
    "bold" : true
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "content": "35-49 yrs",
    "bold" : true
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "content": ">= 50 yrs",
    "bold" : true
  },
  {
    "rowSpan": 2,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Patient).birthDate",
    "transform" : [
    {
      "operator": ">=",
      "operand" : 31556952
    }
    ]
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Patient).birthDate",
    "transform" : [
    {
      "operator": ">=",
      "operand" : 315569520
    },
    {
      "operator": "<=",
      "operand" : 473354280
    }
    ]
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Patient).birthDate",
    "transform" : [
    {
      "operator": ">=",
      "operand" : 473354280
    },
    {
      "operator": "<=",
      "operand" : 631139040
    }
    ]
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Patient).birthDate",
    "transform" : [
    {
      "operator": ">=",
      "operand" : 631139040
    },
    {
      "operator": "<=",
      "operand" : 1104493320
    }
    ]
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Patient).birthDate",
    "transform" : [
    {
      "operator": ">=",
      "operand" : 1104493320
    },
    {
      "operator": "<=",
      "operand" : 1577847600
    }
    ]
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Patient).birthDate",
    "transform" : [
    {
      "operator": ">=",
      "operand" : 1577847600
    }
    ]
  },
  {
    "rowSpan": 2,
    "colSpan": 1,
    "content": "Antenatal attendance first visit"
  },
  {
    "rowSpan": 1,
    "colSpan": 3,
    "content": "gestation age before 20 weeks(GA < 20wks)",
    "bold" : true
  },
  {
    "rowSpan": 1,
    "colSpan": 2,
    "content": "gestation age 20 weeks or later(GA >= 20wks)",
    "bold" : true
  },
  {
    "rowSpan": 2,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Observation).where(code.coding.code='ANC.B6.DE14').value",
    "transform" : [
    {
      "operator": ">=",
      "operand" : 0
    }
    ]
  },
  {
    "rowSpan": 1,
    "colSpan": 3,
    "fhirPath" : "Bundle.entry.resource.ofType(Observation).where(code.coding.code='ANC.B6.DE14').value",
    "transform" : [
    {
      "operator": ">=",
      "operand" : 0
    },
    {
      "operator": "<",
      "operand" : 12096000
    }
    ]
  },
  {
    "rowSpan": 1,
    "colSpan": 2,
    "fhirPath" : "Bundle.entry.resource.ofType(Observation).where(code.coding.code='ANC.B6.DE14').value",
    "transform" : [
    {
      "operator": ">=",
      "operand" : 12096000
    }
    ]
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "Pregnant women that attended antenatal clinic for 4th visit"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='vitals').item.where(linkId='no-of-anc-visits').answer.where(value=4).count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "Pregnant women that attended antenatal clinic for 8th visit"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='vitals').item.where(linkId='no-of-anc-visits').answer.where(value=8).count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "Pregnant women counselled on Female Genital Mutilation(FGM)"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE1').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "Pregnant women counselled on Family Planning(FP)"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE2').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "Pregnant women counselled on Maternal Nutrition during ANC"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE3').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "ANC syphilis test done"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE96').where(status='completed').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "ANC syphilis test positive"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE108').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "ANC syphilis case treated"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE82').where(status='completed').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "ANC Hepatitis B test done"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE60').where(status='completed').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "ANC Hepatitis B test positive"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE72').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "ANC Hepatitis B case referred for treatment"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE79').where(status='completed').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "ANC Hepatitis C test done"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE78').where(status='completed').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "ANC Hepatitis C test positive"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath" : "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE75').count()"
  },
  {
    "rowSpan": 1,
    "colSpan": 6,
    "content": "ANC Hepatitis C case referred for treatment"
  },
  {
    "rowSpan": 1,
    "colSpan": 1,
    "fhirPath": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE80').where(status='completed').count()"
  }
  ]
}
]""".trimIndent()

/**
 * Groups definitions by categoryId. daily is a list of column lists, and summary repeats the table
 * layout of summaryFhirPathList. Here fhirPath is an object, and each transform list becomes one
 * transformReport string that names a check and passes its bounds as arguments. For example, the
 * pair >= 315569520 and <= 473354280 becomes
 * verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(315569520,473354280). The gestation
 * cells use the ForDateTimeType variants on the same LMP Observation value that the daily column
 * reads. Daily columns end at .value with no count(), giving one entry per matched value.
 */
@Language("JSON")
val dailySummaryDefinitions = """
[
  {
    "categoryId": "antenatal",
    "daily": [
      [
        {
          "columnName": "LMP",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B6.DE14').value"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Maternal Health(Ante-Natal Care)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "content": "Antenatal attendance by pregnant women"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "10-14 yrs",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "15-19 yrs",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "20-35 yrs",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "35-49 yrs",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": ">= 50 yrs",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToOnFhirPathValue(31556952)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(315569520,473354280)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(473354280,631139040)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(631139040,1104493320)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(1104493320,1577847600)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToOnFhirPathValue(1577847600)"
            }
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "content": "Antenatal attendance first visit"
          },
          {
            "rowSpan": 1,
            "colSpan": 3,
            "content": "gestation age before 20 weeks(GA < 20wks)",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "content": "gestation age 20 weeks or later(GA >= 20wks)",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code='ANC.B6.DE14').value",
              "transformReport": "verifyGreaterThanEqualToOnFhirPathValueForDateTimeType(0)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 3,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code='ANC.B6.DE14').value",
              "transformReport": "verifyGreaterThanEqualToAndLessThanOnFhirPathValueForDateTimeType(0,12096000)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code='ANC.B6.DE14').value",
              "transformReport": "verifyGreaterThanEqualToOnFhirPathValueForDateTimeType(12096000)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant women that attended antenatal clinic for 4th visit"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='vitals').item.where(linkId='no-of-anc-visits').answer.where(value=4).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant women that attended antenatal clinic for 8th visit"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='vitals').item.where(linkId='no-of-anc-visits').answer.where(value=8).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant women counselled on Female Genital Mutilation(FGM)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE1').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant women counselled on Family Planning(FP)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE2').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant women counselled on Maternal Nutrition during ANC"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE3').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC syphilis test done"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE96').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC syphilis test positive"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE108').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC syphilis case treated"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE82').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis B test done"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE60').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis B test positive"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE72').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis B case referred for treatment"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE79').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis C test done"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE78').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis C test positive"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE75').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis C case referred for treatment"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE80').where(status='completed').count()"
            }
          }
        ]
      }
    ]
  }
]""".trimIndent()

@Language("JSON")
val dailyFhirPathList = """
[
  {
    "categoryId": "patientBioData",
    "daily": [
      [
        {
          "columnName": "Name",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate <= @2013-01-01).name"
          }
        },
        {
          "columnName": "Card Number",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate <= @2013-01-01).identifier.where(system='http://iprdgroup.com/identifiers/patient-card').value"
          }
        },
        {
          "columnName": "Date",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Encounter).where(meta.tag.empty() or meta.tag.code = 'patient-registration').period.end.distinct()"
          }
        },
        {
          "columnName": "Date of Birth",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate <= @2013-01-01).birthDate"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Maternal Health(Ante-Natal Care)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          }
        ]
      }
    ]
  },
  {
    "categoryId": "antenatal",
    "daily": [
      [
        {
          "columnName": "ANC Attendance",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/anc-registration').exists(),true,'')"
          }
        },
        {
          "columnName": "Parity",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE12').value"
          }
        },
        {
          "columnName": "LMP",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B6.DE14').value"
          }
        },
        {
          "columnName": "Gestational Age (Weeks)",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B6.DE14').value",
            "transformReport": "computeGestationalAge"
          }
        },
        {
          "columnName": "Weight",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code = 'ANC.B8.DE3' and meta.tag.code='anc-visit').value"
          }
        },
        {
          "columnName": "Height",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code = 'ANC.B8.DE1' and meta.tag.code='anc-visit').value"
          }
        },
        {
          "columnName": "Systolic BP",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B8.DE17' and meta.tag.code='anc-visit').value"
          }
        },
        {
          "columnName": "Diastolic BP",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B8.DE19' and meta.tag.code='anc-visit').value"
          }
        },
        {
          "columnName": "ANC Visits till date",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='vitals').item.where(linkId='no-of-anc-visits').answer.value"
          }
        },
        {
          "columnName": "Counselling of HIV Testing Services",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE14').exists(),true,'')"
          }
        },
        {
          "columnName": "Counselling of Female Genital Mutilation(FGM)",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE1').exists(),true,'')"
          }
        },
        {
          "columnName": "Counselling of Family Planning",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE2').exists(),true,'')"
          }
        },
        {
          "columnName": "Counselling of Maternal Nutrition",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE3').exists(),true,'')"
          }
        },
        {
          "columnName": "Counselling of Early Initiation of Breastfeeding",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code= 'ANC.B10.DE164').exists(),true,'')"
          }
        },
        {
          "columnName": "Counselling of Exclusive Breastfeeding",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code= 'IPRD.DE13').exists(),true,'')"
          }
        },
        {
          "columnName": "Syphilis Testing Not Done",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE96').where(status='not-done').exists(),true,'')"
          }
        },
        {
          "columnName": "Syphilis Testing Positive",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE108').exists(),true,'')"
          }
        },
        {
          "columnName": "Syphilis Testing Negative",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE109').exists(),true,'')"
          }
        },
        {
          "columnName": "Syphilis Testing Treated",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE82').where(status='completed').exists(),true,'')"
          }
        },
        {
          "columnName": "Hepatitis B Testing Not Done",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE60').where(status='not-done').exists(),true,'')"
          }
        },
        {
          "columnName": "Hepatitis B Positive",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE72').exists(),true,'')"
          }
        },
        {
          "columnName": "Hepatitis B Negative",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE73').exists(),true,'')"
          }
        },
        {
          "columnName": "Hepatitis B Treated",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE79').where(status='completed').exists(),true,'')"
          }
        },
        {
          "columnName": "Hepatitis C Testing Not Done",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE78').where(status='not-done').exists(),true,'')"
          }
        },
        {
          "columnName": "Hepatitis C Positive",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE75').exists(),true,'')"
          }
        },
        {
          "columnName": "Hepatitis C Negative",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE76').exists(),true,'')"
          }
        },
        {
          "columnName": "Hepatitis C Treated",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE80').where(status='completed').exists(),true,'')"
          }
        },
        {
          "columnName": "Hematology Blood Test HB",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B9.DE186').value"
          }
        },
        {
          "columnName": "Hematology Blood Test PCV",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'blood-pcv').value"
          }
        },
        {
          "columnName": "Sugar (Gestational Diabetes)",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B9.DE168').value"
          }
        },
        {
          "columnName": "Urinalys Sugar",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B9.DE150').value"
          }
        },
        {
          "columnName": "Sugar Proteins",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B9.DE144').value"
          }
        },
        {
          "columnName": "LLIN given",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'llin-given').value"
          }
        },
        {
          "columnName": "Doses of IPT given",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.display.contains('IPTp-SP dose')).vaccineCode"
          }
        },
        {
          "columnName": "Hemanitic (Iron and Folic Acid Supplement) given",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B10.DE92').value"
          }
        },
        {
          "columnName": "Td Dose given",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.display.contains('Tetanus toxoid')).vaccineCode"
          }
        },
        {
          "columnName": "Associated Problems",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE8').value"
          }
        },
        {
          "columnName": "Outcome of Visit",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'outcome-of-visit').value"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Maternal Health(Ante-Natal Care)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "content": "Antenatal Attendance by Pregnant Women"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "10-14 yrs",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "15-19 yrs",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "20-35 yrs",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "35-49 yrs",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": ">= 50 yrs",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToOnFhirPathValue(31556952)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(315569520,473354280)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(473354280,631139040)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(631139040,1104493320)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(1104493320,1577847600)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Patient).birthDate",
              "transformReport": "verifyGreaterThanEqualToOnFhirPathValue(1577847600)"
            }
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "content": "Antenatal Attendance First Visit"
          },
          {
            "rowSpan": 1,
            "colSpan": 3,
            "content": "Gestation Age before 20 Weeks(GA < 20Wks)",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "content": "Gestation Age 20 Weeks or later(GA >= 20Wks)",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='menstrual-pregnancy-details').item.where(linkId='menstrual-period-details').item.where(linkId='last-menstrual-period').answer[0].value",
              "transformReport": "verifyGreaterThanEqualToOnFhirPathValueForDateTimeType(0)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 3,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='menstrual-pregnancy-details').item.where(linkId='menstrual-period-details').item.where(linkId='last-menstrual-period').answer[0].value",
              "transformReport": "verifyGreaterThanEqualToAndLessThanOnFhirPathValueForDateTimeType(0,12096000)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='menstrual-pregnancy-details').item.where(linkId='menstrual-period-details').item.where(linkId='last-menstrual-period').answer[0].value",
              "transformReport": "verifyGreaterThanEqualToOnFhirPathValueForDateTimeType(12096000)"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant Women that attended Antenatal Clinic for 4th Visit"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='vitals').item.where(linkId='no-of-anc-visits').answer.where(value=4).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant Women that attended Antenatal Clinic for 8th Visit"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).item.where(linkId='vitals').item.where(linkId='no-of-anc-visits').answer.where(value=8).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant Women counselled on Female Genital Mutilation(FGM)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE1').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant Women counselled on Family Planning(FP)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE2').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Pregnant Women counselled on Maternal Nutrition during ANC"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE3').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Syphilis Test Done"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE96').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Syphilis Test Positive"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE108').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Syphilis Case Treated"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE82').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis B Test Done"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE60').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis B Test Positive"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE72').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis B case referred for Treatment"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE79').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis C Test Done"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B9.DE78').where(status='completed').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis C Test Positive"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.B9.DE75').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "ANC Hepatitis C Case referred for Treatment"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code='ANC.B10.DE80').where(status='completed').count()"
            }
          }
        ]
      }
    ]
  },
  {
    "categoryId": "labour-and-delivery",
    "daily": [
      [
        {
          "columnName": "Time of Delivery",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.End.12').value"
          }
        },
        {
          "columnName": "Preterm Birth",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.End.17').value"
          }
        },
        {
          "columnName": "Parity - labour-and-delivery",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B6.DE32').value"
          }
        },
        {
          "columnName": "Not Breathing/Crying at Birth",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE61').value"
          }
        },
        {
          "columnName": "Resuscitated with Bag & Mask Code",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE62').value"
          }
        },
        {
          "columnName": "Birth Weight",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.End.23').value"
          }
        },
        {
          "columnName": "StillBirth Type",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE63').value"
          }
        },
        {
          "columnName": "Is Baby Dead?",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE67').value"
          }
        },
        {
          "columnName": "Sex of Baby",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/delivery').item.where(linkId='2.0').item.where(linkId='2.3').answer.value"
          }
        },
        {
          "columnName": "Time Cord was Clamped",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE68').value"
          }
        },
        {
          "columnName": "Chlorhexidine (CHX) Gel Application",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE71').value"
          }
        },
        {
          "columnName": "Initiation of Breastfeeding and Thermal Care",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE74').value"
          }
        },
        {
          "columnName": "Body Temperature at 1 Hour",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE77').value"
          }
        },
        {
          "columnName": "Exclusive Breast Feeding - Mother was Councelled or Not?",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE78').value"
          }
        },
        {
          "columnName": "Postpartum Family Planning",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B10.DE144').value"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Labour & Delivery"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Decision in Seeking Care < 24 hours"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE43').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Transportation in:"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE48').count() + Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE49').count()"
            }
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "content": "Deliveries:"
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "content": "Spontaneous Vaginal Delivery (SVD)",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Assisted",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "content": "Caesarean Section:",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.End.19').count() + Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE30').count() + Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.End.22').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.End.19').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE30').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='ANC.End.22').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Preterm Birth"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code='ANC.End.17').where(value=true).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Deliveries with Complications"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code='ANC.End.25').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Deliveries Monitored Using a Partograph"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code='IPRD.DE31').count()"
            }
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "content": "Uterotonics"
          },
          {
            "rowSpan": 1,
            "colSpan": 3,
            "content": "Oxytocin",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "content": "Misoprostol",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE32').where(value=true).count() + Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE33').where(value=true).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 3,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE32').where(value=true).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE33').where(value=true).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Women Admitted with Eclampsia Who Received Magnesium Sulphate MgS04: "
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code='IPRD.DE50').where(value=true).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Abortions"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE54').count() + Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE55').count()"
            }
          }
        ]
      }
    ]
  },
  {
    "categoryId": "postnatal",
    "daily": [
      [
        {
          "columnName": "Postnatal Clinic Attendance",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE90').value"
          }
        },
        {
          "columnName": "Parity - postnatal",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE12').value"
          }
        },
        {
          "columnName": "Associated Problems",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Condition).where(category.coding.code= 'problem-list-item').code"
          }
        },
        {
          "columnName": "Delivery Day from today",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE101').value"
          }
        },
        {
          "columnName": "Birth Day from today",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE108').value"
          }
        },
        {
          "columnName": "Maternal Care Counselling - Maternal Nutrition",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE3').exists(),true,'')"
          }
        },
        {
          "columnName": "Maternal Care Counselling - Exclusive Breast Feeding",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE13').exists(),true,'')"
          }
        },
        {
          "columnName": "Maternal Care Counselling - Complementary Feeding",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE106').exists(),true,'')"
          }
        },
        {
          "columnName": "Maternal Care Counselling - Postpartum Family Planning",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE144').exists(),true,'')"
          }
        },
        {
          "columnName": "Maternal Care Counselling - Female Genital Mutilation",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE1').exists(),true,'')"
          }
        },
        {
          "columnName": "Maternal Care Counselling - Infection Prevention",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Procedure).where(code.coding.code='IPRD.DE107').exists(),true,'')"
          }
        },
        {
          "columnName": "Vaginal Examination",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Procedure).where(code.coding.code= 'IPRD.DE119').status"
          }
        },
        {
          "columnName": "HB/PCV",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= '20570-8').value"
          }
        },
        {
          "columnName": "Urinalys - Sugar",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B9.DE150').value"
          }
        },
        {
          "columnName": "Urinalys - Proteins",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B9.DE144').value"
          }
        },
        {
          "columnName": "TD given",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.display.contains('TD')).vaccineCode"
          }
        },
        {
          "columnName": "Newborn with Danger Signs",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Condition).where(code.coding.code = 'IPRD.DE109' or code.coding.code = 'IPRD.DE110' or code.coding.code = 'IPRD.DE111' or code.coding.code = 'IPRD.DE112' or code.coding.code = 'IPRD.DE113' or code.coding.code = 'IPRD.DE114' or code.coding.code = 'IPRD.DE115').exists(),true,'')"
          }
        },
        {
          "columnName": "Neonatal Tetanus",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Condition).where(code.coding.code= 'IPRD.DE114').exists(),true,'')"
          }
        },
        {
          "columnName": "Neonatal Jaundice",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Condition).where(code.coding.code= 'IPRD.DE115').exists(),true,'')"
          }
        },
        {
          "columnName": "KMC Status Admitted",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Observation).value.where(coding.code= 'IPRD.DE117').exists(),true,'')"
          }
        },
        {
          "columnName": "KMC Status Discharged",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE118').exists(),true,'')"
          }
        },
        {
          "columnName": "Outcome of Visit - Postnatal",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'outcome-of-visit').value"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Postnatal"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "content": "Postnatal Clinic Visits"
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "content": "Postnatal Clinic Visits within 1 day of delivery",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Postnatal Clinic Visits within 2-3 day of delivery",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Postnatal Clinic Visits within 4-7 day of delivery",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Postnatal Clinic Visits >7 days of delivery:",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE102').count() + Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE103').count() + Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE104').count()  + Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE105').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE102').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE103').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE104').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.where(coding.code='IPRD.DE105').count()"
            }
          }
        ]
      }
    ]
  },
  {
    "categoryId": "fp",
    "daily": [
      [
        {
          "columnName": "Systolic BP - Family Planning",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B8.DE17' and meta.tag.code='family-planning').value"
          }
        },
        {
          "columnName": "Diastolic Bp - Family Planning",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B8.DE19' and meta.tag.code='family-planning').value"
          }
        },
        {
          "columnName": "First Time Modern FP User",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE96').value"
          }
        },
        {
          "columnName": "Type of FP Client",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE97').value"
          }
        },
        {
          "columnName": "Sub-type of FP Client",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/family-planning').item.where(linkId='9.0').answer.value.display"
          }
        },
        {
          "columnName": "Family Planning Method Selected",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'ANC.B10.DE145').value"
          }
        },
        {
          "columnName": "Outcome of Family Planning Visit to Health Facility",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE160').value"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Family Planning"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Family Planning (FP) clients counselled"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire = 'Questionnaire/family-planning').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "New family planning acceptors"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire = 'Questionnaire/family-planning').item.where(linkId = '9.0').answer.value.where(code = 'na').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Females using modern contraception"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire = 'Questionnaire/family-planning').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Client given oral pills"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.coding.where(code='IPRD.DE161').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Client given Injectables"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.coding.where(code='IPRD.DE162').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "IUD Inserted"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.coding.where(code='IPRD.DE164').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Implants inserted"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.coding.where(code='IPRD.DE163').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Voluntary Sterilization"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.coding.where(code='IPRD.DE165').count()"
            }
          },
          {
            "rowSpan": 2,
            "colSpan": 2,
            "content": "Condoms distributed (by type)"
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "content": "Male Condom",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "content": "Female Condom",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.coding.where(code = 'LA27912-7').count() + Bundle.entry.resource.ofType(Observation).value.coding.where(code = 'LA27914-3').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.coding.where(code = 'LA27912-7').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 2,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).value.coding.where(code = 'LA27914-3').count()"
            }
          }
        ]
      }
    ]
  },
  {
    "categoryId": "birth-register",
    "daily": [
      [
        {
          "columnName": "Mother’s Hospital Card No",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate <= @2013-01-01).identifier.where(system='http://iprdgroup.com/identifiers/patient-card').value"
          }
        },
        {
          "columnName": "Date of Child’s Registration",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Encounter).where(meta.tag.empty() or meta.tag.code = 'delivery').period.end.distinct()"
          }
        },
        {
          "columnName": "Date of Birth - Baby",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate >= @2013-01-01).birthDate"
          }
        },
        {
          "columnName": "Gender",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/childBirth-registration').item.where(linkId ='child-patient-details').item.where(linkId = 'gender').answer.value.display"
          }
        },
        {
          "columnName": "Birth Place",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/childBirth-registration').item.where(linkId ='basic-child-information').item.where(linkId = 'birth-place').answer.value"
          }
        },
        {
          "columnName": "Child’s Name",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate >= @2013-01-01).name"
          }
        },
        {
          "columnName": "Father Name",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/childBirth-registration').item.where(linkId ='father-details').item.where(linkId = 'fathers-full-name').answer.value"
          }
        },
        {
          "columnName": "Mother Name",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/childBirth-registration').item.where(linkId = 'mother-patient-details').item.where(linkId = 'mother-name').item.where((linkId = 'first-name') or (linkId = 'middle-name') or (linkId = 'last-name')).answer.value"
          }
        },
        {
          "columnName": "Father State of Origin",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/childBirth-registration').item.where(linkId ='father-details').item.where(linkId = 'fathers-state-of-origin').answer.value"
          }
        },
        {
          "columnName": "Residential Address of mother/father/guardians",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate <= @2013-01-01).address"
          }
        },
        {
          "columnName": "Birth Certificate Issued Date",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code = 'IPRD.DE186').value"
          }
        },
        {
          "columnName": "Birth Certificate Number",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/childBirth-registration').item.where(linkId ='identifier-details').item.where(linkId='birth-certificate-details').item.where(linkId='birth-certificate-number').answer.value"
          }
        },
        {
          "columnName": "Birth Certificate Collected Date",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code = 'IPRD.DE187').value"
          }
        },
        {
          "columnName": "Person who collected the Certificate",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/childBirth-registration').item.where(linkId ='other-information').item.where(linkId = '12.0').answer.value"
          }
        },
        {
          "columnName": "Responsible Officer",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/childBirth-registration').item.where(linkId ='other-information').item.where(linkId = '13.0').answer.value"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Birth Register"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Children under 1 year registered"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/childBirth-registration').item.where(linkId ='child-patient-details').item.where(linkId = 'gender').answer.value.count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Birth certificate issued"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code = 'IPRD.DE186').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Birth certificate collected"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code = 'IPRD.DE187').count()"
            }
          }
        ]
      }
    ]
  },
  {
    "categoryId": "child-immunization",
    "daily": [
      [
        {
          "columnName": "Date of child’s visit",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Encounter).where(meta.tag.code = 'delivery' or meta.tag.empty()).period.end.distinct()"
          }
        },
        {
          "columnName": "Child’s Name",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate >= @2013-01-01).name"
          }
        },
        {
          "columnName": "Child’s Card No",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate >= @2013-01-01).identifier.where(system='http://iprdgroup.com/identifiers/patient-card').value"
          }
        },
        {
          "columnName": "Child's Gender",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate >= @2013-01-01).gender"
          }
        },
        {
          "columnName": "Follow up address",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate <= @2013-01-01).address"
          }
        },
        {
          "columnName": "Phone Number",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate <= @2013-01-01).telecom.value"
          }
        },
        {
          "columnName": "child’s date of birth",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate >= @2013-01-01).birthDate"
          }
        },
        {
          "columnName": "Hep B 0 (birth)",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE153').occurrence"
          }
        },
        {
          "columnName": "OPV 0 (Birth)",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE138').occurrence"
          }
        },
        {
          "columnName": "BCG",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE152').occurrence"
          }
        },
        {
          "columnName": "OPV 1",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE139').occurrence"
          }
        },
        {
          "columnName": "Penta 1",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE143').occurrence"
          }
        },
        {
          "columnName": "PCV 1",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE146').occurrence"
          }
        },
        {
          "columnName": "Rota 1",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE149').occurrence"
          }
        },
        {
          "columnName": "OPV 2",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE140').occurrence"
          }
        },
        {
          "columnName": "Penta 2",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE144').occurrence"
          }
        },
        {
          "columnName": "PCV 2",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE147').occurrence"
          }
        },
        {
          "columnName": "Rota 2",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE150').occurrence"
          }
        },
        {
          "columnName": "OPV 3",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE141').occurrence"
          }
        },
        {
          "columnName": "Penta 3",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE145').occurrence"
          }
        },
        {
          "columnName": "PCV 3",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE148').occurrence"
          }
        },
        {
          "columnName": "Rota 3",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE151').occurrence"
          }
        },
        {
          "columnName": "IPV",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE142').occurrence"
          }
        },
        {
          "columnName": "Vitamin A1",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE136').occurrence"
          }
        },
        {
          "columnName": "Vitamin A2",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE137').occurrence"
          }
        },
        {
          "columnName": "MEASLES 1",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE132').occurrence"
          }
        },
        {
          "columnName": "Yellow Fever",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE135').occurrence"
          }
        },
        {
          "columnName": "Men A",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE134').occurrence"
          }
        },
        {
          "columnName": "MEASLES 2",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE133').occurrence"
          }
        },
        {
          "columnName": "HPV",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE131').occurrence"
          }
        },
        {
          "columnName": "LLIN Given",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE20').occurrence"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Child Immunization"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "OPV 0 (Birth)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE138').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Hep B 0 (birth)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE153').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "BCG"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE152').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "OPV 1"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE139').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Penta 1"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE143').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "PCV 1"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE146').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Rota 1"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE149').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "OPV 2"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE140').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Penta 2"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE144').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "PCV 2"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE147').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Rota 2"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE150').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "OPV 3"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE141').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Penta 3"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE145').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "PCV 3 "
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE148').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Rota 3"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE151').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "IPV"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE142').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Vitamin A1"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE136').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "MEASLES 1"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE132').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Yellow Fever"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE135').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "MEASLES 2"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE133').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Men A"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE134').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "HPV"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(vaccineCode.coding.code='IPRD.DE131').count()"
            }
          }
        ]
      }
    ]
  },
  {
    "categoryId": "tetanus-diphtheria",
    "daily": [
      [
        {
          "columnName": "TD1",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD1')).exists(),true,'')"
          }
        },
        {
          "columnName": "TD2",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD2')).exists(),true,'')"
          }
        },
        {
          "columnName": "TD3",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD3')).exists(),true,'')"
          }
        },
        {
          "columnName": "TD4",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD4')).exists(),true,'')"
          }
        },
        {
          "columnName": "TD5",
          "fhirPath": {
            "expression": "iif(Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD5')).exists(),true,'')"
          }
        },
        {
          "columnName": "Session Type",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/tetanus-diphtheria').item.where(linkId = '2.0').answer.value.display"
          }
        },
        {
          "columnName": "Outreach or Mobile Site name",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire='Questionnaire/tetanus-diphtheria').item.where(linkId = '3.0').answer.value.display"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Tetanus Diphtheria"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "content": "Non-Pregnant given Tetanus Diphtheria(TD) vaccine"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "TD1",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "TD2",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "TD3",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "TD4",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "TD5",
            "bold": true
          },
          {
            "rowSpan": 2,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD1')).count() + Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD2')).count() + Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD3')).count() + Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD4')).count() + Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD5')).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD1')).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD2')).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD3')).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD4')).count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Immunization).where(meta.tag.code ='tetanus-diphtheria').where(vaccineCode.coding.display.contains('TD5')).count()"
            }
          }
        ]
      }
    ]
  },
  {
    "categoryId": "child-growth-monitoring",
    "daily": [
      [
        {
          "columnName": "Sex of Baby - child growth monitor",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Patient).where(birthDate >= @2013-01-01).gender"
          }
        },
        {
          "columnName": "Baby/Child Age",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/child-growth-monitoring').item.where(linkId='6.0').answer.value.display"
          }
        },
        {
          "columnName": "Type of Visit",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE155').value"
          }
        },
        {
          "columnName": "Infant Feeding",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE168').value"
          }
        },
        {
          "columnName": "Complementary Feeding",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE106').value"
          }
        },
        {
          "columnName": "Height of Baby",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(meta.tag.code = 'child-growth-monitoring').where(code.coding.code= 'ANC.B8.DE1').value"
          }
        },
        {
          "columnName": "Weight of Baby",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(meta.tag.code = 'child-growth-monitoring').where(code.coding.code= 'ANC.End.23' or code.coding.code= 'ANC.B8.DE3').value"
          }
        },
        {
          "columnName": "Bilateral Pitting Oedema",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE174').value"
          }
        },
        {
          "columnName": "MUAC Value",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE154').value"
          }
        },
        {
          "columnName": "Vitamin A Suppliment Provided",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/child-growth-monitoring').item.where(linkId='14.0').item.where(linkId='14.1').answer.value"
          }
        },
        {
          "columnName": "Deworming Tablet Provided",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/child-growth-monitoring').item.where(linkId='15.0').item.where(linkId='15.1').answer.value"
          }
        },
        {
          "columnName": "Micronutrient Powder",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/child-growth-monitoring').item.where(linkId='16.0').item.where(linkId='16.1').answer.value"
          }
        },
        {
          "columnName": "Sources of referral(OTP)",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/child-growth-monitoring').item.where(linkId='17.0').item.where(linkId='17.1').answer.value.display"
          }
        },
        {
          "columnName": "Eligibility for OTP Admission",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/child-growth-monitoring').item.where(linkId='17.0').item.where(linkId='17.2').answer.value.display"
          }
        },
        {
          "columnName": "Outcome of Treatment",
          "fhirPath": {
            "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where( questionnaire = 'Questionnaire/child-growth-monitoring').item.where(linkId='17.0').item.where(linkId='17.3').answer.value.display"
          }
        }
      ]
    ],
    "summary": [
      {
        "noOfCols": 7,
        "items": [
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Child Growth Monitoring"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "content": "Total",
            "bold": true
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Clients counselled on Infant and Young Child Nutrition (IYCN)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(Observation).where(code.coding.code= 'IPRD.DE168').count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Children 0-5 months receiving exclusive breast feeding (EBF))"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire = 'Questionnaire/child-growth-monitoring').where(item.where(linkId='6.0').answer.value.code='0-5months').item.where(linkId='7.0').item.where(linkId='7.1').answer.value.where(code='IPRD.DE13').display.count()"
            }
          },
          {
            "rowSpan": 1,
            "colSpan": 6,
            "content": "Children 6-23 months who received Micronutrient Powder (MNP)"
          },
          {
            "rowSpan": 1,
            "colSpan": 1,
            "fhirPath": {
              "expression": "Bundle.entry.resource.ofType(QuestionnaireResponse).where(questionnaire = 'Questionnaire/child-growth-monitoring').where(item.where(linkId='6.0').answer.value.code = '6-23months').where(item.where(linkId='16.0').item.where(linkId='16.1').answer.value = true).count()"
            }
          }
        ]
      }
    ]
  }
]
""".trimIndent()
