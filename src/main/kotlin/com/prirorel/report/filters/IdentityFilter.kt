package com.prirorel.report.filters

import com.prirorel.report.Filter

/**
 * Head of a filter chain: adds nothing, so the chain starts from the base URL unchanged.
 */
class IdentityFilter : Filter {
    /**
     * A following parameter filter adds "&" unless baseUrl already ends with "?".
     */
    override fun compose(url: String): String = url
}
