/*
 * Settable contract for organization, server base, start/end dates and output file name.
 */
package com.prirorel.report

interface Register {
    var organizationId : String
    var serverBase : String
    /**
     * Dates are plain strings here, so no format is checked.
     */
    var startDate: String
    var endDate: String
    var outputFileName: String
}
