package com.prirorel.report.filters

import com.prirorel.report.Filter

/**
 * Composes a search URL from its head and the filters appended with setNext, in that order.
 */
class FilterCompose(private val head: Filter) {
    private val chain = mutableListOf<Filter>()

    fun setNext(filter: Filter) {
        chain.add(filter)
    }

    /**
     * The head composes first, then each chained filter in insertion order. With no setNext calls
     * the result is head.compose(baseUrl).
     */
    fun compose(baseUrl: String): String =
        chain.fold(head.compose(baseUrl)) { url, filter -> filter.compose(url) }
}
