package com.prirorel.report

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.rest.client.api.IGenericClient
import java.io.File
import stubs.FhirServerStub

/** The FHIR server stand-in with the sample data, started once for the tests on a free port. */
object SampleServer {
    /**
     * Started lazily, so the stub starts once, on first use, and all tests share it. The default
     * port 0 picks a free one.
     */
    val stub: FhirServerStub by lazy { FhirServerStub(File("stubs/sample-bundle.json")).start() }

    /** The caller's side: its own FhirClientProvider handing over a client of the stand-in. */
    val provider: FhirClientProvider by lazy {
        object : FhirClientProvider {
            /**
             * Built from stub.baseUrl, so the stub must already be running when the provider is
             * first read.
             */
            override val fhirClient: IGenericClient = FhirContext.forR4Cached().newRestfulGenericClient(stub.baseUrl)
        }
    }
    val march = DateRange("2023-03-01", "2023-03-03")
}
