/*
 * Pairs a category id with a mutable list of DataItem entries stored under it.
 */
package com.prirorel.report.model.data

data class SingleCategory(var categoryId:String, var output: MutableList<DataItem>)
{


}
