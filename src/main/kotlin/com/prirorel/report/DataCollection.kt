/*
 * Accumulates DataItem entries in a mutable, initially empty, replaceable list.
 */
package com.prirorel.report

class DataCollection {
    var dataItems = mutableListOf<DataItem>()
}
