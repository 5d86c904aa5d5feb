/*
 * These tests check that a search URL built from a list of filters starts with "/" and the
 * resource type of its ResourceTypeFilter, then adds each later filter's fragment in list order,
 * with "?" before the first one and "&" between the rest. ReportGeneratorContextImpl and
 * ReportMetaDataGenImpl must give the same string for the same definition. The client is only used
 * to build these objects and to parse the URL. No search is executed, so no request is sent.
 */
package com.prirorel.report

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.client.impl.GenericClient
import ca.uhn.fhir.rest.param.ParamPrefixEnum
import com.prirorel.report.filters.CodeFilter
import com.prirorel.report.filters.CodeNotFilter
import com.prirorel.report.filters.DateFilter
import com.prirorel.report.filters.EncounterFilter
import com.prirorel.report.filters.ImmunizationFilter
import com.prirorel.report.filters.LinkFilter
import com.prirorel.report.filters.LogicalIdFilter
import com.prirorel.report.filters.PartOfFilterForEncounter
import com.prirorel.report.filters.PatientFilter
import com.prirorel.report.filters.ResourceTypeFilter
import com.prirorel.report.filters.ServiceProviderFilter
import com.prirorel.report.filters.SubjectFilter
import com.prirorel.report.filters.TagFilter
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.r4.model.Enumerations.ResourceType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FilterComposeTest {
    /**
     * newRestfulGenericClient returns an IGenericClient. The cast gives the GenericClient type
     * that the report classes are built with here, and creating the client sends no request.
     */
    private val client = FhirContext.forR4Cached().newRestfulGenericClient("http://127.0.0.1:9/fhir") as GenericClient

    @Test
    fun `daily summary encounter search keeps the filters in order`() {
        // Traced: the ResourceTypeFilter gives "/Encounter?", and TagFilter with true gives
        // "_tag:not". The two DateFilters give two separate date parameters with "ge" and "le"
        // prefixes, which is how a range is expressed. ServiceProviderFilter prefixes the id with
        // "Organization/".
        val definition = DataItemDefinitionImpl(
            listOf(
                ResourceTypeFilter(ResourceType.ENCOUNTER), TagFilter("delivery,post-natal-baby", true),
                DateFilter("2023-03-01", ParamPrefixEnum.GREATERTHAN_OR_EQUALS),
                DateFilter("2023-03-31", ParamPrefixEnum.LESSTHAN_OR_EQUALS), ServiceProviderFilter("fac-1")
            )
        )
        val expected = "/Encounter?_tag:not=delivery,post-natal-baby&date=ge2023-03-01&date=le2023-03-31" +
            "&service-provider=Organization/fac-1"
        assertEquals(expected, ReportGeneratorContextImpl(client).composeUrlByDataItemDefinition(definition))
        // Both classes must compose identically, so a change to one composer's rules must be made
        // in the other as well.
        assertEquals(expected, ReportMetaDataGenImpl(client).composeUrlByDataItemDefinition(definition))
        // HAPI accepts the composed URL as a relative search
        (client as IGenericClient).search<IBaseBundle>().byUrl(expected)
    }

    @Test
    fun `each search parameter filter composes its fragment`() {
        // The filters differ in the reference type they add: EncounterFilter adds "Encounter/",
        // ImmunizationFilter and PatientFilter add "Patient/", and LinkFilter adds
        // "RelatedPerson/". PartOfFilterForEncounter takes its type from the given ResourceType,
        // and DateFilter with EQUAL writes the "eq" prefix.
        val cases = mapOf(
            TagFilter("anc-visit,vitals") to "_tag=anc-visit,vitals",
            LogicalIdFilter("p1") to "_id=p1",
            EncounterFilter("e1") to "encounter=Encounter/e1",
            ImmunizationFilter("p1") to "patient=Patient/p1",
            PatientFilter("p2") to "patient=Patient/p2",
            SubjectFilter("p3") to "subject=Patient/p3",
            CodeFilter("ANC.B6.DE14") to "code=ANC.B6.DE14",
            CodeNotFilter("ANC.B6.DE14") to "code:not=ANC.B6.DE14",
            LinkFilter("rp1") to "link=RelatedPerson/rp1",
            PartOfFilterForEncounter(ResourceType.ENCOUNTER, "e9") to "part-of=Encounter/e9",
            DateFilter("2023-03-05", ParamPrefixEnum.EQUAL) to "date=eq2023-03-05"
        )
        // Each filter sits between a type filter and a LogicalIdFilter. This checks both that a
        // first search filter follows "?" directly and that the following one is joined with "&".
        cases.forEach { (filter, fragment) ->
            val url = ReportGeneratorContextImpl(client).composeUrlByDataItemDefinition(
                DataItemDefinitionImpl(listOf(ResourceTypeFilter(ResourceType.OBSERVATION), filter, LogicalIdFilter("x")))
            )
            assertEquals("/Observation?$fragment&_id=x", url)
        }
    }
}
