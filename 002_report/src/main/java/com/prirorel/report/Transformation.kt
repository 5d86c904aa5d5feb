/*
 * Holds transform functions that turn lists of FHIR values into strings, and processFhirPath picks
 * one of them by name through reflection and calls it. Each date filter asks
 * FhirPathEvaluator.getSecondsWithCurrentTime for a seconds value per date. It compares that value
 * with bounds taken from additionalArgument and returns, as a string, how many dates passed.
 */
package com.prirorel.report

import java.time.Instant
import org.hl7.fhir.r4.model.Base
import org.hl7.fhir.r4.model.DateTimeType
import org.hl7.fhir.r4.model.DateType
import org.hl7.fhir.r4.model.DecimalType
import org.hl7.fhir.r4.model.IntegerType

class Transformation {
    /**
     * Uses only the first date, and an empty list throws from first(). Division by 604800, the
     * seconds in a week, truncates, so 20 days (1728000 s) gives "2".
     */
    fun computeGestationalAge(lmp: List<DateTimeType>): String {
        //compute gestational age in weeks from lmp
        val gestationalAge = (Instant.now()
            .epochSecond - lmp.first().value.toInstant().epochSecond) / 604800;
        return gestationalAge.toString();
    }

    /**
     * Needs at least two bounds, and both are inclusive. With bounds [100, 200], seconds of 100,
     * 150 or 200 are counted and 201 is not.
     */
    fun verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(
        birthDate: List<DateType>,
        additionalArgument: List<IntegerType>
    ): String {
        val finalResult: MutableList<DateType> = ArrayList<DateType>()
        val transformList = listOf(">=", "<=")
        birthDate.forEach { item ->
            val differenceInSeconds = FhirPathEvaluator.getSecondsWithCurrentTime(item.value)
            val results = transformList.map {
                when (it) {
                    ">=" -> differenceInSeconds >= additionalArgument.first().value
                    "<=" -> differenceInSeconds <= additionalArgument[1].value
                    else -> {
                        false
                    }
                }
            }
            // A date is counted only when every comparison in transformList holds.
            if (results.all { it }) {
                finalResult.add(item)
            }
        }
        return finalResult.size.toString()
    }

    /**
     * Only the first bound is read, as an inclusive lower limit, and any further entries are
     * ignored.
     */
    fun verifyGreaterThanEqualToOnFhirPathValue(
        birthDate: List<DateType>,
        additionalArgument: List<IntegerType>
    ): String {
        val finalResult: MutableList<DateType> = ArrayList<DateType>()
        birthDate.forEach { it ->
            val differenceInSeconds = FhirPathEvaluator.getSecondsWithCurrentTime(it.value)
            if (differenceInSeconds >= additionalArgument.first().value) finalResult.add(it)
        }
        return finalResult.size.toString()
    }

    fun verifyGreaterThanEqualToOnFhirPathValueForDateTimeType(
        birthDate: List<DateTimeType>,
        additionalArgument: List<IntegerType>
    ): String {
        val finalResult: MutableList<DateTimeType> = ArrayList<DateTimeType>()
        birthDate.forEach { it ->
            val differenceInSeconds = FhirPathEvaluator.getSecondsWithCurrentTime(it.value)
            if (differenceInSeconds >= additionalArgument.first().value) finalResult.add(it)
        }
        return finalResult.size.toString()
    }

    /**
     * The lower bound is inclusive and the upper bound is exclusive. With bounds [100, 200], a
     * value of exactly 200 is not counted.
     */
    fun verifyGreaterThanEqualToAndLessThanOnFhirPathValueForDateTimeType(
        birthDate: List<DateTimeType>,
        additionalArgument: List<IntegerType>
    ): String {
        val finalResult: MutableList<DateTimeType> = ArrayList<DateTimeType>()
        val transformList = listOf(">=", "<")
        birthDate.forEach { item ->
            val differenceInSeconds = FhirPathEvaluator.getSecondsWithCurrentTime(item.value)
            val results = transformList.map {
                when (it) {
                    ">=" -> differenceInSeconds >= additionalArgument.first().value
                    "<" -> differenceInSeconds < additionalArgument[1].value
                    else -> {
                        false
                    }
                }
            }
            if (results.all { it }) {
                finalResult.add(item)
            }
        }
        return finalResult.size.toString()
    }

    fun transformTwoArgumentsForTest(firstArg: DecimalType, secondArg: DecimalType): String {
        val firstArgDoubleValue = firstArg.value
        val secondArgDoubleValue = secondArg.value
        // Adds the two decimal values, and a null value throws NullPointerException through !!.
        return (firstArgDoubleValue!! + secondArgDoubleValue!!).toString()
    }

    fun transformTwoArgumentsForTestWithDifferentArgType(
        firstArg: DecimalType,
        secondArg: IntegerType
    ): String {
        // Turns the integer into a decimal through its string form so that both operands of the
        // addition are decimals.
        val decimalValue = DecimalType(secondArg.value.toString())
        return (firstArg.value + decimalValue.value).toString()
    }

    //invoke the member of this class named by transform
    fun processFhirPath(
        parameterList: List<Base>,
        transform: String,
        additionalArgument: List<Base>?
    ): String {
        // single() throws when no member has this name or several do, so the name must not be
        // overloaded.
        val findFunction = this::class.members.single { it.name == transform }
        // With extra arguments, the target must take two lists. Without them, it must take one
        // list, and the result is turned into a string either way.
        return if (additionalArgument != null) "${
            findFunction.call(
                this,
                parameterList,
                additionalArgument
            )
        }" else "${findFunction.call(this, parameterList)}"
    }
}
