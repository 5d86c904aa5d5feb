package com.prirorel.report

/**
 * One fragment of a FHIR search URL; a FilterCompose chain hands each filter the URL composed so
 * far and takes back that URL with the filter's own fragment appended.
 */
interface Filter {
    /**
     * Returns the whole URL with this fragment appended, not the fragment alone.
     */
    fun compose(url: String): String
}
