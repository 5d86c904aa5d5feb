package com.prirorel.report.model.definition

/**
 * A daily summary definition is a category with its daily columns and summary pages.
 */
typealias ANCDailySummaryConfig = ANCDailySummaryConfigWithCategory

/**
 * The search of one data item, as the root package declares it.
 */
typealias DataItemDefinition = com.prirorel.report.DataItemDefinition
