/*
 * Carries the five Register settings plus a nested list of DailyColumnItem lists.
 */
package com.prirorel.report

data class DailyRegister(
    override var organizationId: String,
    override var serverBase: String,
    override var startDate: String,
    override var endDate: String,
    override var outputFileName: String,
    var fhirPathList: List<List<DailyColumnItem>>

): Register {

}
