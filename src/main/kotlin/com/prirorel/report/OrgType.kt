package com.prirorel.report

/**
 * An organization's level in the hierarchy, read from the code of its Organization.type.
 */
enum class OrgType(val code: String) {
    /**
     * Declared widest level first. ordinal and entries follow this order, so keep it.
     */
    STATE("state"),
    LGA("lga"),
    WARD("ward"),
    FACILITY("facility")
}
