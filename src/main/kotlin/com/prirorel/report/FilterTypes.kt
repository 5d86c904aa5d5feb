/*
 * Enumerates eleven filter kinds; declaration order fixes each ordinal and comparison.
 */
package com.prirorel.report

enum class FilterTypes(){
    IDENTITY,
    RESOURCE_TYPE,
    EVERYTHING,
    LOGICAL_ID,
    LAST_UPDATED,
    FHIR_PATH,
    COUNT,
    SERVICE_PROVIDER,
    ENCOUNTER,
    IMMUNIZATION,
    DATE
}
