/*
 * Holds one column name with its value, both kept as plain strings.
 */
package com.prirorel.report.model.data

data class SingleColumnItem(var columnName:String , var value:String)
{

}
