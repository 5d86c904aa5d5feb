/*
 * Holds a mutable list of categories, each grouping its own data items; it defaults to an empty
 * list.
 */
package com.prirorel.report.model.data

data class DataItemWithCategory(var dataItems:MutableList<SingleCategory> = arrayListOf<SingleCategory>())
{

}
