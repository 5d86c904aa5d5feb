// Stand-in for a FHIR R4 server, for trying and testing the report library where no real server
// runs. It loads one FHIR Bundle JSON file and answers, over plain HTTP on 127.0.0.1, the
// requests the library makes: GET /metadata, reads GET /<Type>/<id> and searches
// GET /<Type>?... with the search parameters the library composes, computed from the loaded
// resources and returned in pages with a next link. Anything else is an error answer.
package stubs

import ca.uhn.fhir.context.FhirContext
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import org.hl7.fhir.r4.model.Base
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.CapabilityStatement
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Encounter
import org.hl7.fhir.r4.model.Enumerations
import org.hl7.fhir.r4.model.Immunization
import org.hl7.fhir.r4.model.OperationOutcome
import org.hl7.fhir.r4.model.Patient
import org.hl7.fhir.r4.model.Reference
import org.hl7.fhir.r4.model.Resource

class FhirServerStub(bundleFile: File, port: Int = 0, private val pageSize: Int = 5) {
    private val parser = FhirContext.forR4Cached().newJsonParser()
    private val resources: List<Resource> =
        parser.parseResource(Bundle::class.java, bundleFile.readText()).entry.map { it.resource }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    fun start() = apply { server.start() }

    private class BadRequest(message: String) : Exception(message)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/').split('/')
        try {
            val (status, resource) = when {
                // Only GET is served here. A FHIR server also accepts POST, for example for
                // searches posted to _search.
                exchange.requestMethod != "GET" -> throw BadRequest("only GET is served")
                path == listOf("metadata") -> 200 to capabilityStatement()
                path.size == 2 -> find(path[0], path[1])?.let { 200 to it }
                    ?: (404 to outcome(OperationOutcome.IssueType.NOTFOUND, "${path[0]}/${path[1]} is not known"))
                path.size == 1 && path[0].isNotEmpty() -> 200 to search(path[0], parameters(exchange.requestURI.rawQuery))
                else -> throw BadRequest("no such request: ${exchange.requestURI}")
            }
            send(exchange, status, resource)
        } catch (e: BadRequest) {
            send(exchange, 400, outcome(OperationOutcome.IssueType.NOTSUPPORTED, e.message ?: ""))
        }
    }

    private fun send(exchange: HttpExchange, status: Int, resource: Resource) {
        val body = parser.encodeResourceToString(resource).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/fhir+json;charset=UTF-8")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun capabilityStatement() = CapabilityStatement().apply {
        status = Enumerations.PublicationStatus.ACTIVE
        kind = CapabilityStatement.CapabilityStatementKind.INSTANCE
        fhirVersion = Enumerations.FHIRVersion._4_0_1
        addFormat("json")
    }

    private fun outcome(type: OperationOutcome.IssueType, text: String) = OperationOutcome().apply {
        addIssue().setSeverity(OperationOutcome.IssueSeverity.ERROR).setCode(type).diagnostics = text
    }

    private fun find(type: String, id: String) =
        resources.firstOrNull { it.fhirType() == type && it.idElement.idPart == id }

    private fun parameters(rawQuery: String?): List<Pair<String, String>> =
        rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            val name = it.substringBefore('=')
            URLDecoder.decode(name, Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
        }

    private fun search(type: String, parameters: List<Pair<String, String>>): Bundle {
        val offset = parameters.lastOrNull { it.first == "_offset" }?.second?.toInt() ?: 0
        // _elements is dropped and full resources are returned. A server that honours _elements
        // returns only the named elements.
        val criteria = parameters.filter { it.first != "_offset" && it.first != "_elements" }
        val matches = resources.filter { it.fhirType() == type }.filter { resource ->
            criteria.all { (name, value) -> matches(resource, name, value) }
        }
        return Bundle().apply {
            this.type = Bundle.BundleType.SEARCHSET
            total = matches.size
            matches.drop(offset).take(pageSize).forEach { addEntry().resource = it }
            if (offset + pageSize < matches.size) {
                val query = (criteria + ("_offset" to "${offset + pageSize}"))
                    .joinToString("&") { "${URLEncoder.encode(it.first, Charsets.UTF_8)}=${URLEncoder.encode(it.second, Charsets.UTF_8)}" }
                addLink().setRelation(Bundle.LINK_NEXT).url = "$baseUrl/$type?$query"
            }
        }
    }

    private fun matches(resource: Resource, name: String, value: String): Boolean {
        val anyOf = value.split(',')
        return when (name) {
            "_id" -> resource.idElement.idPart in anyOf
            "_tag" -> resource.meta.tag.any { it.code in anyOf }
            "_tag:not" -> resource.meta.tag.none { it.code in anyOf }
            "code" -> codes(resource).any { it in anyOf }
            "code:not" -> codes(resource).none { it in anyOf }
            "date" -> dateMatches(date(resource), value)
            "service-provider", "partof", "part-of", "encounter", "subject", "patient" ->
                references(resource, name).any { refersTo(it, value) }
            "link" -> (resource as? Patient ?: throw BadRequest("link searches Patient")).link.any { refersTo(it.other, value) }
            "encounter.service-provider", "encounter.date" ->
                references(resource, "encounter").mapNotNull { find("Encounter", it.referenceElement.idPart) }
                    .any { matches(it, name.substringAfter('.'), value) }
            else -> throw BadRequest("unknown search parameter $name")
        }
    }

    private fun codes(resource: Resource): List<String> =
        (resource.getNamedProperty("code") ?: throw BadRequest("${resource.fhirType()} has no code")).values
            .filterIsInstance<CodeableConcept>().flatMap { concept -> concept.coding.map { it.code } }

    private fun references(resource: Resource, parameter: String): List<Reference> {
        val property = when (parameter) {
            "service-provider" -> "serviceProvider"
            "partof", "part-of" -> "partOf"
            "patient" -> if (resource.getNamedProperty("patient") != null) "patient" else "subject"
            else -> parameter
        }
        val values: List<Base> = resource.getNamedProperty(property)?.values
            ?: throw BadRequest("${resource.fhirType()} has no $parameter")
        return values.filterIsInstance<Reference>()
    }

    /** A reference matches a bare id, or a Type/id naming the same type and id. */
    private fun refersTo(reference: Reference, value: String): Boolean {
        val id = reference.referenceElement
        return if ('/' in value) "${id.resourceType}/${id.idPart}" == value else id.idPart == value
    }

    private fun date(resource: Resource): String? = when (resource) {
        is Encounter -> resource.period.startElement.valueAsString
        is Immunization -> resource.occurrenceDateTimeType.valueAsString
        else -> throw BadRequest("date is not searched on ${resource.fhirType()}")
    }

    /** Compares by day, with the FHIR prefix (eq when none) before the searched date. */
    private fun dateMatches(date: String?, value: String): Boolean {
        if (date == null) return false
        val prefix = value.takeWhile { it.isLetter() }
        // Comparing the first ten characters as strings ignores time and time zone. FHIR compares
        // the ranges implied by each value's precision, so an instant near midnight may fall on
        // another day there.
        val day = date.take(10).compareTo(value.drop(prefix.length).take(10))
        return when (prefix) {
            "", "eq" -> day == 0
            "ne" -> day != 0
            "gt", "sa" -> day > 0
            "lt", "eb" -> day < 0
            "ge" -> day >= 0
            "le" -> day <= 0
            else -> throw BadRequest("unknown date prefix $prefix")
        }
    }
}

/** Starts the stand-in: the Bundle JSON file, then the port (0 for any free one). */
fun main(args: Array<String>) {
    val stub = FhirServerStub(File(args.getOrElse(0) { "stubs/sample-bundle.json" }), args.getOrElse(1) { "8080" }.toInt()).start()
    println("FHIR server stand-in at ${stub.baseUrl}")
}
