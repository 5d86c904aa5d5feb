package com.prirorel.report

import java.time.Instant
import org.hl7.fhir.r4.model.Base
import org.hl7.fhir.r4.model.DateTimeType
import org.hl7.fhir.r4.model.DateType
import org.hl7.fhir.r4.model.DecimalType
import org.hl7.fhir.r4.model.IntegerType

class Transformation {

  /** Sums the non-null integer values */
  fun sumOfIntegerValues(values: List<IntegerType>): String {
    // Null values are skipped, so an empty or all-null list gives "0".
    val sum = values.mapNotNull { it.value }.sum()
    return sum.toString()
  }

  /** extracts only ocl ids from listed attachment urls */
  fun extractOclIdFromUrl(values: List<Base>): String {
    if (values.isEmpty()) {
      return ""
    }

    // Captures only the run of uppercase letters and digits after "s=", so "x?s=AB12&t=1" yields
    // "AB12"; a lowercase id stops the match early or is skipped.
    val regex = Regex("s=([A-Z0-9]+)")
    // Values with no primitive form or no match are dropped, so the output may hold fewer ids than
    // inputs.
    val oclIds =
      values.mapNotNull { base ->
        base.primitiveValue()?.let { value ->
          val matchResult = regex.find(value)
          matchResult?.groups?.get(1)?.value
        }
      }

    return oclIds.joinToString(",")
  }

  /** Computes the number of whole weeks elapsed since the first LMP date */
  fun computeGestationalAge(lmp: List<DateTimeType>): String {
    // create a date object representing the current date
    val currentDate = Instant.now()

    // create a date object representing the LMP date
    val lmpDate = lmp.first().value.toInstant()

    // calculate the difference between the two dates in seconds
    val diffSeconds = currentDate.epochSecond.minus(lmpDate.epochSecond)

    // convert the difference to weeks
    val gestationalAge = diffSeconds / 604800

    // Integer division truncates, so 13 days gives "1"; a future LMP gives a negative count.
    return gestationalAge.toString()
  }

  /** Counts the dates whose difference to now lies within the two given bounds, inclusive */
  fun verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(
    birthDate: List<DateType>,
    additionalArgument: List<IntegerType>
  ): String {

    val transformList = listOf(">=", "<=")
    val finalResult = mutableListOf<DateType>()
    for (item in birthDate) {

      // The bounds are compared in the unit that getSecondsWithCurrentTime returns, so callers
      // must pass bounds in that same unit.
      val differenceInSeconds = FhirPathEvaluator.getSecondsWithCurrentTime(item.value)

      val result =
        transformList.map { transform ->
          when (transform) {
            ">=" -> differenceInSeconds >= additionalArgument.first().value
            "<=" -> differenceInSeconds <= additionalArgument[1].value
            else -> false
          }
        }
      // Both bounds must hold, so additionalArgument needs at least two entries or indexing
      // throws.
      val actualResult = result.all { it }

      if (actualResult) {
        finalResult.add(item)
      }
    }
    return finalResult.size.toString()
  }

  /** Counts the dates whose difference to now is at least the given bound */
  fun verifyGreaterThanEqualToOnFhirPathValue(
    birthDate: List<DateType>,
    additionalArgument: List<IntegerType>
  ): String {
    val finalResult = mutableListOf<DateType>()
    for (item in birthDate) {

      val differenceInSeconds = FhirPathEvaluator.getSecondsWithCurrentTime(item.value)

      // Only the first bound is read; extra arguments are ignored, and an empty list throws.
      if (differenceInSeconds >= additionalArgument.first().value) {
        finalResult.add(item)
      }
    }

    return finalResult.size.toString()
  }

  /** Counts the date-times whose difference to now is at least the given bound */
  fun verifyGreaterThanEqualToOnFhirPathValueForDateTimeType(
    birthDate: List<DateTimeType>,
    additionalArgument: List<IntegerType>
  ): String {
    val finalResult = mutableListOf<DateTimeType>()
    for (item in birthDate) {

      val differenceInSeconds =
        FhirPathEvaluator.getSecondsWithCurrentTime(item.value)

      if (differenceInSeconds >= additionalArgument.first().value) {
        finalResult.add(item)
      }
    }

    return finalResult.size.toString()
  }

  /**
   * Counts the date-times whose difference to now is at least the first bound and below the
   * second
   */
  fun verifyGreaterThanEqualToAndLessThanOnFhirPathValueForDateTimeType(
    birthDate: List<DateTimeType>,
    additionalArgument: List<IntegerType>
  ): String {
    val transformList = listOf(">=", "<")
    val finalResult = mutableListOf<DateTimeType>()
    for (item in birthDate) {

      val differenceInSeconds =
        FhirPathEvaluator.getSecondsWithCurrentTime(item.value)

      val result =
        transformList.map { transform ->
          when (transform) {
            ">=" -> differenceInSeconds >= additionalArgument.first().value
            "<" -> differenceInSeconds < additionalArgument[1].value
            else -> false
          }
        }
      val actualResult = result.all { it }

      if (actualResult) {
        finalResult.add(item)
      }
    }

    return finalResult.size.toString()
  }

  /** Simple test method to check indicator functionality */
  fun transformTwoArgumentsForTest(firstArg: DecimalType, secondArg: DecimalType): String {
    val decimal1 = firstArg.value
    val decimal2 = secondArg.value
    return decimal1.add(decimal2).toString()
  }

  /** Simple test method to check indicator functionality */
  fun transformTwoArgumentsForTestWithDifferentArgType(
    firstArg: DecimalType,
    secondArg: IntegerType
  ): String {
    val decimal2 = secondArg.value.toString()
    // Routes the integer through its text form to build a decimal; a null integer value becomes
    // the text "null" and fails to parse.
    val decimalValue = org.hl7.fhir.r4.model.DecimalType(decimal2)
    val decimal1 = firstArg.value
    return decimal1.add(decimalValue.value).toString()
  }

  /** This function accepts fhirPath result of value which it will later use to process with given
   * transform */
  fun processFhirPath(
    parameterList: List<Base>,
    transform: String,
    additionalArgument: List<Base>?
  ): String {
    val functionList = this::class.members
    // Looks up the transform by its Kotlin member name, so a rename breaks every caller that
    // passes the old name; single throws when no member or more than one member (an overload) has
    // that name.
    val filterTransform = functionList.single { it.name == transform }
    return if (additionalArgument != null) {
      // Arguments are passed positionally after the receiver, so the target must take exactly
      // (values) or (values, arguments) in that order, or call throws.
      filterTransform.call(this, parameterList, additionalArgument).toString()
    } else {
      filterTransform.call(this, parameterList).toString()
    }
  }
}
