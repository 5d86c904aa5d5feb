package com.prirorel.report

/**
 * Used as a join transform: prefixes each value with "&", so "a=1" becomes "&a=1" for appending
 * query parameters.
 */
object AmpersandPrefix : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return "&$it"
    }

}
