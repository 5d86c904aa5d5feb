/*
 * Lets model-package code name the root package's Transform type directly.
 */
package com.prirorel.report.model

typealias Transform = com.prirorel.report.Transform
