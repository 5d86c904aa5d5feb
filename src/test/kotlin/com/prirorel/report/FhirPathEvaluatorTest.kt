/*
 * Drives FhirPathEvaluator's entry points over small in-memory bundles. These are three
 * observations of one code with two positive results, patients born 3, 12 and 30 years ago, and
 * observations holding date, integer and string values. The expected strings show the output
 * formats: counts and sums as integers, arithmetic as doubles, and several results comma-joined.
 */
package com.prirorel.report

import com.prirorel.report.model.Transform
import com.prirorel.report.model.definition.FhirPathTransformation
import java.time.LocalDate
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Coding
import org.hl7.fhir.r4.model.DateTimeType
import org.hl7.fhir.r4.model.DateType
import org.hl7.fhir.r4.model.IntegerType
import org.hl7.fhir.r4.model.Observation
import org.hl7.fhir.r4.model.Patient
import org.hl7.fhir.r4.model.Resource
import org.hl7.fhir.r4.model.StringType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class FhirPathEvaluatorTest {
    private fun bundleOf(vararg resources: Resource) = Bundle().apply { resources.forEach { addEntry().resource = it } }

    /**
     * All three share one code and differ only in their coded result, so the counts split on
     * value.coding.code.
     */
    private fun malariaTest(result: String) = Observation().apply {
        code = CodeableConcept().addCoding(Coding("http://x", "B54", null))
        value = CodeableConcept().addCoding(Coding("http://x", result, null))
    }

    private fun patientBorn(yearsAgo: Long) =
        Patient().apply { birthDateElement = DateType(LocalDate.now().minusYears(yearsAgo).toString()) }

    private val tests = bundleOf(malariaTest("positive"), malariaTest("negative"), malariaTest("positive"))
    private val positive = "Bundle.entry.resource.ofType(Observation).where(value.coding.code='positive').count()"
    private val all = "Bundle.entry.resource.ofType(Observation).count()"
    private val none = "Bundle.entry.resource.ofType(Patient).count()"
    /**
     * The age bounds below are multiples of this value, and the expected counts against ages 3, 12
     * and 30 treat it as one year.
     */
    private val year = 31556952L
    private val patients = bundleOf(patientBorn(3), patientBorn(12), patientBorn(30))
    private val birthDates = "Bundle.entry.resource.ofType(Patient).birthDate"

    @Test
    fun `counts are substituted into the arithmetic and division by zero gives zero`() {
        // 2 positive plus 3 in all gives 5.0: each count is substituted first, then the arithmetic
        // returns a double.
        assertEquals("5.0", FhirPathEvaluator.extractValueFromResourceAndFhirPathExpression(tests, "$positive + $all"))
        // With no Patient entries the divisor is 0, and the result is 0.0 rather than an error.
        assertEquals("0.0", FhirPathEvaluator.extractValueFromResourceAndFhirPathExpression(tests, "$positive / $none"))
        val counted = bundleOf(Observation().setValue(IntegerType(4)), Observation().setValue(IntegerType(6)))
        // aggregate sums 4 and 6 to 10, and times 2 gives 20.0.
        assertEquals("20.0", FhirPathEvaluator.extractValueFromResourceAndFhirPathExpression(
            counted, "Bundle.entry.resource.ofType(Observation).value.aggregate(\$total + \$this,0) * 2"))
    }

    @Test
    fun `expressions are evaluated as lists, sums and plain values`() {
        fun evaluate(expression: String, transform: String? = null) =
            FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(
                tests, FhirPathTransformation(expression, transform))
        // Comma-separated expressions each yield their own result, joined by a comma and a space.
        assertEquals("2, 3", evaluate("$positive,$all"))
        assertEquals("5.0", evaluate("$positive + $all"))
        assertEquals("3", evaluate(all))
        // an empty result skips the transform
        assertEquals("", evaluate("Bundle.entry.resource.ofType(Patient).birthDate", "computeGestationalAge"))
    }

    @Test
    fun `transforms are called by name with their arguments`() {
        fun transform(resource: Resource, expression: String, transform: String) =
            FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(
                resource, FhirPathTransformation(expression, transform))
        // Ages 12 and 30 reach ten years, giving 2; only 12 lies within ten to twenty, giving 1.
        assertEquals("2", transform(patients, birthDates, "verifyGreaterThanEqualToOnFhirPathValue(${10 * year})"))
        assertEquals("1", transform(patients, birthDates,
            "verifyGreaterThanEqualToAndLessThanEqualToOnFhirPathValue(${10 * year},${20 * year})"))

        // This date ten weeks back gives 10 from computeGestationalAge and counts 1 against a
        // lower bound of 0. It gives 0 for the bounded range, which it falls outside.
        val lmp = bundleOf(Observation().setValue(DateTimeType(LocalDate.now().minusWeeks(10).toString())))
        val lmpValue = "Bundle.entry.resource.ofType(Observation).value"
        assertEquals("10", transform(lmp, lmpValue, "computeGestationalAge"))
        assertEquals("1", transform(lmp, lmpValue, "verifyGreaterThanEqualToOnFhirPathValueForDateTimeType(0)"))
        assertEquals("0", transform(lmp, lmpValue, "verifyGreaterThanEqualToAndLessThanOnFhirPathValueForDateTimeType(0,${2 * 604800})"))

        val doses = bundleOf(Observation().setValue(IntegerType(2)), Observation().setValue(IntegerType(5)))
        // Integer values 2 and 5 sum to 7, with no decimal.
        assertEquals("7", transform(doses, lmpValue, "sumOfIntegerValues"))
        val attachments = bundleOf(
            Observation().setValue(StringType("https://ocl/concepts?s=AB12&t=1")),
            Observation().setValue(StringType("https://ocl/concepts?s=CD34")),
            Observation().setValue(StringType("https://ocl/none"))
        )
        // Each URL yields its s parameter's value up to the next &, comma-joined without spaces;
        // the URL lacking one adds nothing.
        assertEquals("AB12,CD34", transform(attachments, lmpValue, "extractOclIdFromUrl"))
    }

    @Test
    fun `date transforms count the dates that satisfy every bound`() {
        // Every bound must hold, and only the 12-year-old is at least ten years and under twenty.
        assertEquals("1", FhirPathEvaluator.extractValueFromResource(
            patients, birthDates, listOf(Transform(">=", 10 * year), Transform("<", 20 * year))))
        // An unknown symbol matches no date, so the count is 0.
        assertEquals("0", FhirPathEvaluator.extractValueFromResource(patients, birthDates, listOf(Transform("~", 0))))
    }

    @Test
    fun `operand and operator variant and its error paths`() {
        assertEquals("2", FhirPathEvaluator.extractValueFromResource(tests, FhirPath(listOf(positive))))
        // With two operands the operator applies. 2 / 3 prints at full double precision, a zero
        // divisor gives 0.0, and an unknown operator such as ^ gives 0.0 instead of failing.
        assertEquals("0.6666666666666666", FhirPathEvaluator.extractValueFromResource(tests, FhirPath(listOf(positive, all), "/")))
        assertEquals("0.0", FhirPathEvaluator.extractValueFromResource(tests, FhirPath(listOf(positive, none), "/")))
        assertEquals("0.0", FhirPathEvaluator.extractValueFromResource(tests, FhirPath(listOf(positive, all), "^")))
        // extractValueFromResourceIpt needs no operator and returns each operand's result as its
        // own list element.
        assertEquals(listOf("2", "3"), FhirPathEvaluator.extractValueFromResourceIpt(tests, FhirPath(listOf(positive, all))))
        // An empty operand list and two operands without an operator both throw
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) {
            FhirPathEvaluator.extractValueFromResource(tests, FhirPath(listOf()))
        }
        assertThrows(IllegalStateException::class.java) {
            FhirPathEvaluator.extractValueFromResource(tests, FhirPath(listOf(positive, all)))
        }
    }
}
