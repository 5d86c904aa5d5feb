/*
 * Wraps exactly one category config in its item property, compared by value as a data class.
 */
package com.prirorel.report.model.definition

data class ANCDailySummaryConfigWithCategoryList(val item:ANCDailySummaryConfigWithCategory )
{

}
