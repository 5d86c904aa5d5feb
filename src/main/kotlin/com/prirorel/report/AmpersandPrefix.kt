package com.prirorel.report

/**
 * Used as a join transform: prefixes each value with "&", so "a=1" becomes "&a=1" for appending
 * query parameters.
 */
// Function object that prefixes a value with "&"
internal object AmpersandPrefix : (String) -> CharSequence {
    /**
     * Returns "&" followed by the value unchanged, so "id=7" becomes "&id=7"; an empty value
     * yields just "&".
     */
    override fun invoke(it: String): CharSequence = "&$it"
}
