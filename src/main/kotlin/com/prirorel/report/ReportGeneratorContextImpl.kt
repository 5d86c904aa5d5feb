/*
 * Builds FHIR search URLs from filter lists, runs them through the HAPI client and turns the
 * results into report data: plain data collections, or a daily summary per category with a PDF and
 * rows of column values. For the daily summary, encounters and an organization are fetched first
 * and then handed to resourcesMappedBySingleEncounter, one async task per encounter. Each
 * resulting encounter map is used two ways: merged by key for the summary pages, and read one map
 * at a time for the daily rows. Every search goes through composeUrlByDataItemDefinition and then
 * fetchBundleBySearchUrl, which follows next links until the server returns no more pages.
 */
package com.prirorel.report

import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.client.impl.GenericClient
import ca.uhn.fhir.rest.param.ParamPrefixEnum
import com.prirorel.report.filters.DateFilter
import com.prirorel.report.filters.EncounterFilter
import com.prirorel.report.filters.FilterCompose
import com.prirorel.report.filters.IdentityFilter
import com.prirorel.report.filters.ImmunizationFilter
import com.prirorel.report.filters.LogicalIdFilter
import com.prirorel.report.filters.ResourceTypeFilter
import com.prirorel.report.filters.TagFilter
import com.prirorel.report.model.data.DataCollection
import com.prirorel.report.model.data.DataItem
import com.prirorel.report.model.definition.DataItemDefinition
import com.prirorel.report.model.definition.ReportDefinition
import com.prirorel.report.model.definition.SummaryPage
import com.prirorel.report.ui.model.SummaryPDFData
import com.prirorel.report.ui.pdf.PdfGenerator
import com.prirorel.report.ui.utilities.asStringValue
import com.prirorel.report.ui.utilities.containsNext
import com.prirorel.report.ui.utilities.formatFhirSearchString
import com.prirorel.report.ui.utilities.getNextUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Bundle.BundleEntryComponent
import org.hl7.fhir.r4.model.Encounter
import org.hl7.fhir.r4.model.Enumerations
import org.hl7.fhir.r4.model.Immunization
import org.hl7.fhir.r4.model.Organization
import org.hl7.fhir.r4.model.Parameters
import org.hl7.fhir.r4.model.Patient
import org.hl7.fhir.r4.model.ResourceType

/**
 * The client is cast to IGenericClient for every search. baseUrl is the prefix passed to
 * FilterCompose.compose for each URL this class builds.
 */
class ReportGeneratorContextImpl(override val fhirClient: GenericClient, private val baseUrl: String = "") :
    ReportGeneratorContext {
    private val patientIdsToRemove = mutableListOf<String>()


    /**
     * Runs one search per data item definition, in definition order, so the result list lines up
     * index by index with reportDefinition.dataItemDefinitions. Each response is cast to
     * Parameters rather than Bundle and reduced to one DataCollection.
     */
    override fun generateReport(reportDefinition: ReportDefinition): List<DataCollection> {
        val dataCollectionList = mutableListOf<DataCollection>()
        for (dataItemDefinition in reportDefinition.dataItemDefinitions) {
            val url = composeUrlByDataItemDefinition(dataItemDefinition)
            val result = (fhirClient as IGenericClient).search<IBaseBundle>().byUrl(url).execute() as Parameters
            dataCollectionList.add(convertBundleToDataCollection(result))
        }
        return dataCollectionList
    }

    /**
     * Reads the first data item definition as the encounter search and the second as the
     * organization search, so the definition needs at least two entries. The organization bundle
     * also needs at least one entry, because its first resource is cast to Organization for the
     * PDF.
     */
    override suspend fun generateDailySummaryReport(reportDefinition: ReportDefinition): List<DataResult> {
        val encountersUrl = composeUrlByDataItemDefinition(reportDefinition.dataItemDefinitions.first())
        val organizationUrl = composeUrlByDataItemDefinition(reportDefinition.dataItemDefinitions[1])
        val encounterBundle = Bundle()
        val organizationBundle = Bundle()
        // The query expressions are joined with no separator before formatting, so each expression
        // must carry its own leading joiner.
        val encounterFhirSearch = formatFhirSearchString(
            reportDefinition.fhirSearchQueryExpressions.joinToString("") { it }
        )
        fetchBundleBySearchUrl(encounterBundle, encountersUrl + encounterFhirSearch)
        fetchBundleBySearchUrl(organizationBundle, organizationUrl)
        // Result has one map per encounter, in the same order as the encounter bundle entries,
        // each keyed by the categories of that encounter and the tag codes of its child
        // encounters.
        val bundleList: List<Map<String, Bundle>> = getResourcesMappedByEncounter(encounterBundle)
        // Merges every encounter map into one bundle per key. Example: if encounter A maps
        // antenatal to 2 entries and encounter B maps antenatal to 3, the merged antenatal bundle
        // holds 5 entries. A new Bundle is built on each collision, so the bundles in bundleList
        // are never appended to.
        val mergedCategoryWiseBundle = hashMapOf<String, Bundle>().also { outputMap ->
            bundleList.forEach { map ->
                map.forEach { (key, value) ->
                    if (outputMap.containsKey(key)) {
                        outputMap[key]?.let {
                            outputMap[key] = Bundle().apply {
                                entry.addAll(it.entry)
                                entry.addAll(value.entry)
                            }
                        }
                    } else {
                        outputMap[key] = value
                    }
                }
            }
        }
        // overallDataCollectionList gathers one page per daily expression list of the current
        // config and is cleared at the end of each config, so pages never leak across categories.
        val dataResultList = mutableListOf<DataResult>()
        val overallDataCollectionList = mutableListOf<MutableList<DataCollection>>()
        reportDefinition.ancDailySummaryConfigList.forEach { config ->
            config.daily.forEach { expressionList ->
                val singlePageDataCollectionList = mutableListOf<DataCollection>()
                // The first collection of each page is a header row that holds only the column
                // names.
                singlePageDataCollectionList.add(DataCollection().apply {
                    dataItems = expressionList.map { DataItem(it.columnName) }.toMutableList()
                })
                // Exactly one row is added per encounter, even when that encounter has no bundle
                // for the category. In that case the row keeps the data items of a fresh
                // DataCollection, so row positions still match encounter order.
                bundleList.forEach {
                    val dataCollection = DataCollection()
                    it[config.categoryId]?.let {
                        FhirPathEvaluator.extractValuesFromExpressionsUsingTransform(
                            it,
                            expressionList.map { it.fhirPath })
                    }?.let {
                        dataCollection.dataItems = it.toMutableList()
                    }
                    singlePageDataCollectionList.add(dataCollection)
                }
                overallDataCollectionList.add(singlePageDataCollectionList)
            }
            // Each summary item is copied before its content is changed, so the config items are
            // not modified. An item with a fhirPath gets the value evaluated against the merged
            // bundle for the category. It keeps its configured content when the category is absent
            // or the evaluation yields null.
            val summaryRegisterResult = config.summary.map { page ->
                SummaryPage(page.noOfCols, mutableListOf()).apply {
                    page.items.forEach {
                        val newItem = it.copy()
                        if (it.fhirPath != null) {
                            val value = mergedCategoryWiseBundle[config.categoryId]?.let { it1 ->
                                FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                    it1, it.fhirPath!!
                                )
                            }
                            newItem.content = value ?: it.content
                        }
                        items.add(newItem)
                    }
                }
            }
            dataResultList.add(
                DataResult(
                    config.categoryId, PdfGenerator.generateSummaryPdfBytes(
                        SummaryPDFData(
                            "", DateRange(
                                reportDefinition.dateRange.startDate, reportDefinition.dateRange.endDate,
                            ), organizationBundle.entry.first().resource as Organization,
                            summaryRegisterResult
                        )
                    ), finalResultList = mutableListOf<MutableMap<String, String>>().apply {
                        // Only the first daily page of the config feeds finalResultList. Its
                        // header row supplies the keys and each later row supplies the values by
                        // index. Example: header [Name, Age] and row [Ana, 30] give the map
                        // {Name=Ana, Age=30}. An encounter row with more items than the header
                        // would index past the header's list.
                        overallDataCollectionList.firstOrNull()?.first()?.let { data ->
                            data.dataItems.let { items ->
                                overallDataCollectionList.firstOrNull()?.drop(1)?.forEach {
                                    add(
                                        mutableMapOf<String, String>().apply {
                                            it.dataItems.forEachIndexed { index, element ->
                                                put(
                                                    data.dataItems[index]
                                                        .content, element.content
                                                )
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    })
            )
            // Cleared here so that firstOrNull on the next config sees that config's first page.
            overallDataCollectionList.clear()
        }
        return dataResultList
    }

    private suspend fun getResourcesMappedByEncounter(encounterBundle: Bundle): List<Map<String, Bundle>> =
        coroutineScope {
            // All encounters are fetched at once, so the number of parallel requests grows with
            // the size of the encounter bundle. Each async completes only when the category tasks
            // it launched have, so every map is whole when awaited. The first failure cancels the
            // rest and is rethrown.
            encounterBundle.entry.map { async { resourcesMappedBySingleEncounter(this@ReportGeneratorContextImpl, it) } }.awaitAll()
        }

    /**
     * Searches one resource type restricted to a single tag and a single encounter, with the type
     * filter placed first by fetchBundleByResourceAndFilters.
     */
    internal suspend fun fetchBundleByTagAndResourceType(
        tag: String,
        resourceType: Enumerations.ResourceType,
        encounterId: String
    ): Bundle {
        val bundleFilter = TagFilter(tag)
        val encounterFilter = EncounterFilter(encounterId)
        return fetchBundleByResourceAndFilters(resourceType, listOf(bundleFilter, encounterFilter))
    }

    /**
     * Immunizations are searched by patient, tag and a date equal to the encounter date instead of
     * by encounter. The results are then narrowed in memory to those whose encounter reference is
     * exactly "Encounter/" plus encounterId. Every entry returned by the search must be an
     * Immunization for the cast in the removeIf to succeed.
     */
    internal suspend fun fetchBundleByTagAndResourceTypeForImmunization(
        tag: String,
        encounterId: String,
        patientId: String,
        encounterDate: String
    ):
            Bundle {
        val immunizationBundle = Bundle()
        val resourceTypeFilter = ResourceTypeFilter(Enumerations.ResourceType.IMMUNIZATION)
        val bundleFilter = TagFilter(tag)
        val patientFilter = ImmunizationFilter(patientId)
        val dateFilter = DateFilter(encounterDate, ParamPrefixEnum.EQUAL)
        val dataItemDefinition =
            DataItemDefinitionImpl(
                mutableListOf(
                    resourceTypeFilter, bundleFilter, patientFilter,
                    dateFilter
                )
            )
        val searchUrl = composeUrlByDataItemDefinition(dataItemDefinition)
        fetchBundleBySearchUrl(immunizationBundle, searchUrl)
        immunizationBundle.entry.removeIf {
            (it.resource as Immunization).encounter.reference != "Encounter/" + encounterId
        }
        return immunizationBundle
    }

    internal suspend fun createResourceWiseBundle(
        tag: String,
        encounterId: String,
        patientId: String,
        encounterDate: String
    ): Bundle {
        // The five searches run one after another, and their entries are appended in this order:
        // Observation, Condition, Procedure, Immunization, QuestionnaireResponse.
        val bundle =
            Bundle().apply {
                entry.addAll(
                    fetchBundleByTagAndResourceType(
                        tag,
                        Enumerations.ResourceType.OBSERVATION, encounterId
                    ).entry
                )
                entry.addAll(
                    fetchBundleByTagAndResourceType(
                        tag,
                        Enumerations.ResourceType.CONDITION, encounterId
                    ).entry
                )
                entry.addAll(
                    fetchBundleByTagAndResourceType(
                        tag,
                        Enumerations.ResourceType.PROCEDURE, encounterId
                    ).entry
                )
                entry.addAll(
                    fetchBundleByTagAndResourceTypeForImmunization(
                        tag,
                        encounterId, patientId, encounterDate
                    ).entry
                )
                entry.addAll(
                    fetchBundleByTagAndResourceType(
                        tag,
                        Enumerations.ResourceType.QUESTIONNAIRERESPONSE,
                        encounterId,
                    ).entry
                )
            }

        return bundle
    }

    /**
     * Fetches the patient by logical id and appends the fetched entries only when the bundle has
     * no Patient entry whose id part matches the first fetched patient. Both branches append, so
     * the end result is the same whether the bundle had no patients or only other patients. If the
     * search returns nothing, the bundle is returned unchanged.
     */
    internal suspend fun updatePatientResourcesInBundle(bundleFromCategory: Bundle, patientId: String): Bundle {
        val patientBundle = fetchBundleByResourceAndIdFilter(
            Enumerations.ResourceType.PATIENT,
            LogicalIdFilter(patientId)
        )
        val resourceId = (patientBundle.entry.getOrNull(0)?.resource as? Patient)?.idElement?.idPart
        patientBundle.entry.getOrNull(0)?.let { patientComponent ->
            if (bundleFromCategory.entry.filter { it.resource.resourceType == ResourceType.Patient }
                    .isEmpty()) {
                bundleFromCategory.entry.addAll(patientBundle.entry)
            } else if (!bundleFromCategory.entry.filter { it.resource.resourceType == ResourceType.Patient }
                    .any { it.resource?.idElement?.idPart == resourceId }) {
                bundleFromCategory.entry.addAll(patientBundle.entry)
            }
        }
        return bundleFromCategory
    }

    /**
     * Pulls every Patient entry out and adds back only the first one seen for each resource id. As
     * a result, Patient entries end up after all other entries, in their original relative order.
     */
    internal suspend fun removeDuplicatePatients(bundleWithDuplicatePatients: Bundle): Bundle {
        val patientEntries = bundleWithDuplicatePatients.entry.filter {
            it.resource.resourceType == ResourceType.Patient
        }
        bundleWithDuplicatePatients.entry.removeAll(patientEntries)
        bundleWithDuplicatePatients.entry.addAll(patientEntries.distinctBy {
            it.resource.id
        })
        return bundleWithDuplicatePatients
    }

    /**
     * Runs on the IO dispatcher because every step makes blocking client calls. If two tags share
     * a code, associate keeps the bundle built for the later tag.
     */
    internal suspend fun getResourcesMappedBySingleEncounterAsync(bundleEntryComponent: BundleEntryComponent): Map<String, Bundle> =
        withContext(Dispatchers.IO) {
            // One bundle per tag of the encounter, keyed by that tag
            val encounter = bundleEntryComponent.resource as Encounter
            val encounterId = encounter.idElement.idPart
            val patientId = encounter.subject.referenceElement.idPart
            // The date is the encounter period start as its raw string form, and it is passed as
            // is to the immunization DateFilter.
            val encounterDate = encounter.period.startElement.valueAsString
            encounter.meta.tag.associate { tag ->
                tag.code to removeDuplicatePatients(
                    updatePatientResourcesInBundle(
                        createResourceWiseBundle(tag.code, encounterId, patientId, encounterDate),
                        patientId
                    )
                )
            }
        }

    /**
     * Same search path as fetchBundleByResourceAndFilters, but with exactly one extra filter, used
     * here for logical id lookups.
     */
    internal suspend fun fetchBundleByResourceAndIdFilter(
        resourceType: Enumerations.ResourceType,
        idFilter: Filter
    ): Bundle {
        val resourceTypeFilter = ResourceTypeFilter(resourceType)
        val dataItemDefinition = DataItemDefinitionImpl(
            mutableListOf(
                resourceTypeFilter,
                idFilter
            )
        )
        val searchUrl = composeUrlByDataItemDefinition(dataItemDefinition)
        val bundle = Bundle()
        fetchBundleBySearchUrl(bundle, searchUrl)
        return bundle
    }

    /**
     * The resource type filter always goes first, followed by the given filters in their given
     * order, because composeUrlByDataItemDefinition applies filters in list order.
     */
    internal suspend fun fetchBundleByResourceAndFilters(
        resourceType: Enumerations.ResourceType,
        filters: List<Filter>
    ): Bundle {
        val resourceTypeFilter = ResourceTypeFilter(resourceType)
        val filtersList = arrayListOf<Filter>()
        filtersList.add(resourceTypeFilter)
        filtersList.addAll(filters)
        val dataItemDefinition = DataItemDefinitionImpl(filtersList)
        val searchUrl = composeUrlByDataItemDefinition(dataItemDefinition)
        val bundle = Bundle()
        fetchBundleBySearchUrl(bundle, searchUrl)
        return bundle
    }

    /**
     * Appends the entries of the current page into the caller's bundle and then recurses on the
     * next link. The caller's bundle ends up holding every page, and each page adds one level of
     * recursion. A bundle with links but no next link stops the loop.
     */
    private fun fetchBundleBySearchUrl(bundle: Bundle, url: String) {
        val searchBundle = (fhirClient as IGenericClient).search<IBaseBundle>().byUrl(url).execute() as Bundle

        bundle.entry.addAll(searchBundle.entry)
        when {
            searchBundle.hasLink() -> {
                if (searchBundle.link.containsNext()) {
                    fetchBundleBySearchUrl(bundle, searchBundle.link.getNextUrl())
                }
            }
        }
    }

    /**
     * Only the first parameter's parts are read. Each part value becomes one DataItem in part
     * order, and a response with no parameters yields an empty item list.
     */
    private fun convertBundleToDataCollection(parameter: Parameters): DataCollection {
        val dataCollection = DataCollection()
        val dataItems: MutableList<DataItem> = mutableListOf()
        parameter.parameter.firstOrNull()?.part?.forEach { parameter ->
            val dataItem = DataItem(parameter.`value`.asStringValue())
            dataItems.add(dataItem)
        }
        dataCollection.dataItems = dataItems
        return dataCollection
    }

    /**
     * Starts the chain with IdentityFilter and passes each filter of the definition to setNext in
     * list order before composing against baseUrl, so reordering the filter list changes the URL
     * that is built.
     */
    fun composeUrlByDataItemDefinition(
        dataItemDefinition: DataItemDefinition
    ): String {
        val filterCompose = FilterCompose(IdentityFilter())
        dataItemDefinition.fhirSearch.forEach { filter ->
            filterCompose.setNext(filter)
        }
        return filterCompose.compose(baseUrl)
    }

    /**
     * Several constants share a value, such as TETANUS_DIPHTHERIA and TETANUS_DIPHTHERIA_CATEGORY,
     * so a comparison by value cannot tell them apart. Values containing commas are single
     * strings, not lists.
     */
    companion object {
        const val ANC_REGISTRATION: String = "anc-registration"
        const val ANC_VISIT_AND_VITALS: String = "anc-visit,vitals"
        const val LABOUR_AND_DELIVERY: String = "labour,delivery"
        const val POSTNATAL: String = "post-natal"
        const val TETANUS_DIPHTHERIA: String = "tetanus-diphtheria"
        const val FAMILY_PLANNING: String = "family-planning"
        const val CHILDBIRTH_REGISTRATION: String = "childBirth-registration"
        const val CHILD_IMMUNIZATION: String = "child-immunization"
        const val IN_PATIENT: String = "in-patient"
        const val CHILD_GROWTH_MONITORING: String = "child-growth-monitoring"
        const val DELIVERY_AND_POSTNATAL_BABY: String = "delivery,post-natal-baby"
        const val PATIENT_BIO_DATA_CATEGORY: String = "patientBioData"
        const val ANTENATAL_CATEGORY: String = "antenatal"
        const val LABOUR_AND_DELIVERY_CATEGORY: String = "labour-and-delivery"
        const val POSTNATAL_CATEGORY: String = "postnatal"
        const val TETANUS_DIPHTHERIA_CATEGORY: String = "tetanus-diphtheria"
        const val FAMILY_PLANNING_CATEGORY: String = "fp"
        const val BIRTH_REGISTER_CATEGORY: String = "birth-register"
        const val CHILD_IMMUNIZATION_CATEGORY: String = "child-immunization"
        const val IN_PATIENT_CATEGORY: String = "in-patient"
        const val CHILD_GROWTH_MONITORING_CATEGORY: String = "child-growth-monitoring"
        const val COMMUNITY_IMMUNIZATION_CATEGORY: String = "community-immunization"
        const val SOT_MEASLES_CATEGORY: String = "sot-measles"
        const val OUT_PATIENT: String = "out-patient"
        const val OUT_PATIENT_CATEGORY: String = "out-patient"
        const val SOT_MEASLES: String = "sot-measles"
        const val COMMUNITY_IMMUNIZATION: String = "community-immunization"
    }

}
