package com.prirorel.report

import ca.uhn.fhir.rest.client.api.IGenericClient

/**
 * Implemented by the library's caller: hands over the client of its FHIR server.
 */
interface FhirClientProvider {
    /**
     * A property, so each implementation decides whether one client is reused.
     */
    val fhirClient: IGenericClient
}
