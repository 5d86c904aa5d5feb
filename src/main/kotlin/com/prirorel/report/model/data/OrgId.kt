/*
 * Marks chart data with the id of its organization.
 */
package com.prirorel.report.model.data

interface OrgId {
    val orgId: String
}
