/*
 * Ties a category id to the read-only list of daily column items it takes as input.
 */
package com.prirorel.report.model.definition

data class CategorizedDailyColumnItem(var categoryId:String, var input:List<DailyColumnItem>)
{

}
