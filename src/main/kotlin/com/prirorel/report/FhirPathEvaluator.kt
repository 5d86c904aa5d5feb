/*
 * Evaluates FHIRPath expressions against R4 resources with one shared HAPI FHIRPathEngine and
 * turns the results into strings or DataItem lists. Plain paths are joined into text. Arithmetic
 * expressions have their embedded paths found by regex, replaced by their evaluated values, and
 * the remaining formula is computed with exp4j. Other entry points count dates by age, combine two
 * operands with an operator, or pass the collected values to Transformation.processFhirPath.
 */
package com.prirorel.report

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.context.FhirVersionEnum
import ca.uhn.fhir.context.support.DefaultProfileValidationSupport
import com.prirorel.report.model.Transform
import com.prirorel.report.model.data.DataItem
import com.prirorel.report.model.definition.FhirPathTransformation
import com.prirorel.report.ui.utilities.asStringValue
import java.time.Duration
import java.time.Instant
import java.util.Date
import net.objecthunter.exp4j.ExpressionBuilder
import org.hl7.fhir.r4.hapi.ctx.HapiWorkerContext
import org.hl7.fhir.r4.model.Base
import org.hl7.fhir.r4.model.DateTimeType
import org.hl7.fhir.r4.model.DateType
import org.hl7.fhir.r4.model.DecimalType
import org.hl7.fhir.r4.model.IntegerType
import org.hl7.fhir.r4.model.Resource
import org.hl7.fhir.r4.utils.FHIRPathEngine

object FhirPathEvaluator {

    /**
     * Matches the sub-expressions that the transformation method evaluates: an iif(...,true,'')
     * call, or a Bundle.entry.resource path that ends in one of the listed suffixes. Because .+?
     * is non-greedy, each match stops at the first point where a listed suffix completes it.
     */
    private const val REG_EX_FHIR_PATH_FOR_FHIRPATH_TRANSFORMATION_OBJECT = "(iif\\(.+?\\,true,''\\)|Bundle\\.entry\\.resource.+?\\.gender|Bundle\\.entry\\.resource.+?\\.vaccineCode|" +
            "Bundle\\.entry\\.resource.+?\\.occurrence|Bundle\\.entry\\.resource.+?\\.address|" +
            "Bundle\\.entry\\.resource.+?\\.count\\(\\)|Bundle\\.entry\\.resource.+?\\.aggregate\\(\\\$total \\+ \\\$this,0\\)|" +
            "Bundle\\.entry\\.resource.+?\\.distinct\\(\\)|Bundle\\.entry\\.resource.+?\\.exists\\(\\)|" +
            "Bundle\\.entry\\.resource.+?\\.display|Bundle\\.entry\\.resource.+?\\.value|Bundle\\.entry\\.resource.+?\\.name|" +
            "Bundle\\.entry\\.resource.+?\\.birthDate|Bundle\\.entry\\.resource.+?\\).code|Bundle\\.entry\\.resource.+?\\.status|" +
            "Bundle\\.entry\\.resource.+?\\.start)"

    /**
     * Matches only count() paths and aggregate($total + $this,0) sum paths. These are the parts
     * that must become numbers before exp4j can compute the surrounding formula.
     */
    private const val REG_EX_FHIR_PATH = "(Bundle\\.entry\\.resource.+?\\.count\\(\\)|Bundle\\.entry\\.resource.+?\\.aggregate\\(\\\$total \\+ \\\$this,0\\))"

    private val fhirPathEngine: FHIRPathEngine

    /**
     * Runs once, when the object is first used, so every call shares one engine. HapiWorkerContext
     * with the default profile support supplies the structure definitions the engine needs to
     * resolve paths.
     */
    init {
        val fhirContext = FhirContext.forCached(FhirVersionEnum.R4)
        val hapiWorkerContext = HapiWorkerContext(fhirContext, DefaultProfileValidationSupport(fhirContext))
        fhirPathEngine = FHIRPathEngine(hapiWorkerContext)
    }

    /**
     * Returns one DataItem per expression, in input order, each holding the comma-joined result.
     */
    fun extractValuesFromExpressions(resource: Resource, expressions: List<String>): List<DataItem> {
        val dataItems = mutableListOf<DataItem>()
        expressions.forEach {
            dataItems.add(DataItem(extractValueFromResource(resource, it)))
        }
        return dataItems
    }

    /**
     * Same as the method above, but each expression goes through the regex and transform handling
     * of extractValueFromResourceAndFhirPathExpressionUsingReflection.
     */
    fun extractValuesFromExpressionsUsingTransform(resource: Resource, expressions: List<FhirPathTransformation>): List<DataItem> {
        val dataItems = mutableListOf<DataItem>()
        expressions.forEach {
            dataItems.add(DataItem(extractValueFromResourceAndFhirPathExpressionUsingReflection(resource, it)))
        }
        return dataItems
    }

    /**
     * With no transforms, this delegates to the regex and exp4j arithmetic path. Otherwise it
     * returns a count, never the values themselves.
     */
    fun extractValueFromResource(resource: Resource, expression: String, transformList: List<Transform>?): String {
        if (transformList.isNullOrEmpty()) {
            return extractValueFromResourceAndFhirPathExpression(resource, expression)
        }
        val evaluateResult = fhirPathEngine.evaluate(resource, expression)

        // Count the date values whose age in seconds satisfies every transform
        val finalResult = mutableListOf<Base>()
        evaluateResult.forEach {
            // Results that are not DateType or DateTimeType are skipped, so they are never
            // counted.
            val date = when (it) {
                is DateType -> it.value
                is DateTimeType -> it.value
                else -> null
            } ?: return@forEach
            val differenceInSeconds = getSecondsWithCurrentTime(date)
            // Example: a date two days old is 172800 seconds old. The transforms ">=" 86400 and
            // "<" 604800 are both true, so it counts. An unknown operator yields false and
            // excludes every value.
            val matches = transformList.map { t ->
                when (t.operator) {
                    ">" -> differenceInSeconds > t.operand
                    ">=" -> differenceInSeconds >= t.operand
                    "<" -> differenceInSeconds < t.operand
                    "<=" -> differenceInSeconds <= t.operand
                    "=" -> differenceInSeconds == t.operand
                    else -> false
                }
            }
            if (matches.all { it } ) {
                finalResult.add(it)
            }
        }
        return finalResult.size.toString()
    }

    /**
     * Dates in the future give a negative number of seconds.
     */
    fun getSecondsWithCurrentTime(date: Date): Long {
        return Duration.between(date.toInstant(), Instant.now()).seconds
    }

    /**
     * Multiple results are joined with ", ". An empty result gives an empty string.
     */
    fun extractValueFromResource(resource: Resource, expression: String): String {
        val list = fhirPathEngine.evaluate(resource, expression)
        return list.joinToString { it.asStringValue() }
    }

    /**
     * A single operand returns its joined text. With more operands, only the first two are used,
     * and they are combined numerically.
     */
    fun extractValueFromResource(resource: Resource, fhirPath: FhirPath): String {
        if (fhirPath.operand.isEmpty()) {
            throw IllegalStateException("FhirPath operand can't be empty")
        }
        return if (fhirPath.operand.size==1) {
            val list = fhirPathEngine.evaluate(resource, fhirPath.operand.first())
            list.joinToString { it.asStringValue() }
        } else {
            if (fhirPath.operator == null || fhirPath.operand.size <= 1) {
                throw IllegalStateException("FhirPath should have operator when operand size is greater than 1")
            } else {
                val list1 = fhirPathEngine.evaluate(resource, fhirPath.operand[0])
                // A value that is not numeric, including a multi-value result joined with ", ",
                // parses to null, and the method then returns "0.0".
                val firstEvaluation = list1.joinToString { it.asStringValue() }.toDoubleOrNull()
                val list = fhirPathEngine.evaluate(resource, fhirPath.operand[1])
                val secondEvaluation = list.joinToString { it.asStringValue() }.toDoubleOrNull()
                if(firstEvaluation == null || secondEvaluation == null){
                    return "0.0"
                }
                // Example: "10" and "4" with "/" give "2.5". Division by zero and any operator not
                // listed here return "0.0".
                when (fhirPath.operator) {
                    "+" -> return (firstEvaluation + secondEvaluation).toString()
                    "-" -> return (firstEvaluation - secondEvaluation).toString()
                    "*" -> return (firstEvaluation * secondEvaluation).toString()
                    "/" -> {
                        return if(secondEvaluation == 0.0) {
                            "0.0"
                        } else (firstEvaluation / secondEvaluation).toString()
                    }
                    "%" -> return (firstEvaluation % secondEvaluation).toString()
                }
                return "0.0"
            }
        }
    }

    /**
     * Returns both operand results as text, with no arithmetic. It needs at least two operands, or
     * the index access throws.
     */
    fun extractValueFromResourceIpt(resource: Resource, fhirPath: FhirPath): List<String> {
        val list1 = fhirPathEngine.evaluate(resource, fhirPath.operand[0])
        val firstEvaluation = list1.joinToString { it.asStringValue() }
        val list = fhirPathEngine.evaluate(resource, fhirPath.operand[1])
        val secondEvaluation = list.joinToString { it.asStringValue() }
        return mutableListOf(firstEvaluation, secondEvaluation)
    }

    /**
     * Example: two count() paths in "A / B" that evaluate to 3 and 4 become "3 / 4", and exp4j
     * returns "0.75".
     */
    fun extractValueFromResourceAndFhirPathExpression(resource: Resource, fhirPathExpression: String): String {
        // Extract and process FHIR paths from fhirPathExpression
        var fhirPathExpressionCopy = fhirPathExpression

        val regex = Regex(REG_EX_FHIR_PATH)
        val fhirPathList = regex.findAll(fhirPathExpression)
            .map { it.groupValues[0] }
            .toList()

        fhirPathList.forEach {
            // Evaluate each FHIR path on the resource
            val results = fhirPathEngine.evaluate(resource, it)
            //todo how to handle if there are more than one value in result like an entry may have multiple linesOfAddress
            val value = results.joinToString { it.asStringValue() }
            // replace swaps every occurrence of the same path text, so a duplicated path is
            // substituted once for all of its copies.
            fhirPathExpressionCopy = fhirPathExpressionCopy.replace(it, value)
        }

        // Only ArithmeticException, such as division by zero in exp4j, becomes "0.0". Parse errors
        // from unsubstituted text propagate to the caller.
        return try {
            val eb = ExpressionBuilder(fhirPathExpressionCopy)
            val result = eb.build().evaluate()
            result.toString()
        } catch (e: ArithmeticException) {
            return "0.0"
        }
    }

    /**
     * Same substitution and exp4j evaluation as above, but it takes the path list precomputed by
     * the caller and returns the numeric result.
     */
    private fun processFhirPathExpression(
        fhirPathList: List<String>,
        resource: Resource,
        fhirPathExpression: String
    ): Double {
        var fhirPathExpressionCopy = fhirPathExpression
        fhirPathList.forEach {
            // Evaluate each FHIR path on the resource
            val results = fhirPathEngine.evaluate(resource, it)
            //todo how to handle if there are more than one value in result like an entry may have multiple linesOfAddress
            val value = results.joinToString { it.asStringValue() }
            fhirPathExpressionCopy = fhirPathExpressionCopy.replace(it, value)
        }
        return try {
            val eb = ExpressionBuilder(fhirPathExpressionCopy)
            val result = eb.build().evaluate()
            result
        } catch (e: ArithmeticException) {
            return 0.0
        }
    }

    /**
     * Collects Base values from the expression, then either returns them joined or hands them to
     * Transformation.processFhirPath under the transformReport name.
     */
    fun extractValueFromResourceAndFhirPathExpressionUsingReflection(
        resource: Resource,
        expression: FhirPathTransformation
    ): String {
        // Extract and process FHIR paths from fhirPathExpression
        val transformation = Transformation()
        val values: MutableList<Base> = mutableListOf()
        val fhirPathExpressionCopy = expression.expression
        val regex = Regex(REG_EX_FHIR_PATH_FOR_FHIRPATH_TRANSFORMATION_OBJECT)
        val arrayList = mutableListOf<IntegerType>()

        // A comma outside a leading iif splits the expression into pieces. Each piece must contain
        // at least one regex match, or first() throws.
        if (!fhirPathExpressionCopy.trim().startsWith("iif") && fhirPathExpressionCopy.contains(",")) {
            val subString = fhirPathExpressionCopy.split(",")
            subString.forEach {
                val fhirPathList = regex.findAll(it)
                    .map { it.groupValues[0] }
                    .toList()
                // Several paths in one piece are treated as a formula, and its number is stored as
                // a DecimalType. A single path contributes its raw results.
                if (fhirPathList.size > 1) {
                    val value = processFhirPathExpression(fhirPathList, resource, it)
                    values.add(DecimalType(value))
                } else {
                    val value = fhirPathEngine.evaluate(resource, fhirPathList.first())
                    values.addAll(value)
                }
            }
        } else{
            val fhirPathList = regex.findAll(expression.expression)
                .map { it.groupValues[0] }
                .toList()
            if (fhirPathList.size > 1) {
                val value = processFhirPathExpression(fhirPathList, resource, fhirPathExpressionCopy)
                values.add(DecimalType(value))
            } else {
                // With no transform, a single path returns its joined text directly and skips the
                // code below.
                if (expression.transformReport.isNullOrEmpty()) {
                    val results = fhirPathEngine.evaluate(resource, fhirPathList.first())
                    return results.joinToString { it.asStringValue() }
                } else {
                    val value = fhirPathEngine.evaluate(resource, fhirPathList.first())
                    if (value.isNotEmpty()) {
                        values.addAll(value)
                    } else {
                        // An empty result with a transform set returns the joined text of a fresh
                        // evaluation, so the transform is not applied.
                        val results = fhirPathEngine.evaluate(resource, fhirPathList.first())
                        return results.joinToString { it.asStringValue() }
                    }
                }
            }
        }

        return try {
            if (expression.transformReport != null) {
                // Example: a transformReport of "name(1,2)" calls processFhirPath with "name" and
                // the integers [1, 2]. Without parentheses, the arguments are null.
                if (expression.transformReport!!.contains("(")) {
                    arrayList.addAll(extractValues(expression.transformReport!!))
                    transformation.processFhirPath(values, expression.transformReport!!.split("(").get(0), arrayList)
                } else {
                    transformation.processFhirPath(values, expression.transformReport!!, null)
                }
            } else {
                values.joinToString { it.asStringValue() }
            }
        } catch (e: ArithmeticException){
            "0.0"
        }

    }

    // Parses the comma separated integer arguments inside the first pair of parentheses
    fun extractValues(inputString: String): List<IntegerType> {
        // The non-greedy group stops at the first ")". A string with no parentheses gives an empty
        // list.
        val pattern = Regex("""\((.*?)\)""")
        val matchResult = pattern.find(inputString)
        val stringValues = matchResult?.groupValues?.get(1)?.split(',') ?: listOf()
        // Entries that are not plain integers are dropped without error. Example: "(1, 2)" gives
        // [1], because " 2" has a leading space and does not parse.
        return stringValues.mapNotNull { it.toIntOrNull()?.let { IntegerType(it) } }
    }
}
