/*
 * Builds dashboard data for an organization and the organizations under it by querying a FHIR
 * server through fhirClient. It also builds the organization tree and per-day map counts. Most
 * report paths start at getOrganizationIdToChildrenMap. That method walks the partof hierarchy,
 * fetches the encounters of each organization that has no children, groups them by local start
 * date and expands each group into the bundles returned per encounter. Line, bar and pie data are
 * read from one merged bundle per date. Score-card and tabular data are read per organization per
 * date, and processBundleForScoreCard first rolls child bundles up into their parents. Every value
 * comes from evaluating a definition's fhirPath with
 * extractValueFromResourceAndFhirPathExpressionUsingReflection, and the report maps are keyed by
 * date string in insertion order.
 */
package com.prirorel.report

import ca.uhn.fhir.rest.client.impl.GenericClient
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException

import com.prirorel.report.FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection
import com.prirorel.report.filters.FilterCompose
import com.prirorel.report.filters.IdentityFilter
import com.prirorel.report.filters.ResourceTypeFilter
import com.prirorel.report.model.data.BarChartItemDataCollection
import com.prirorel.report.model.data.BarComponentCategory
import com.prirorel.report.model.data.BarComponentData
import com.prirorel.report.model.data.LineChartItem
import com.prirorel.report.model.data.LineChartItemCollection
import com.prirorel.report.model.data.PieChartItem
import com.prirorel.report.model.data.PieChartItemDataCollection
import com.prirorel.report.model.data.ScoreCardItem
import com.prirorel.report.model.definition.BarChartDefinition
import com.prirorel.report.model.definition.DataItemDefinition
import com.prirorel.report.model.definition.IndicatorItem
import com.prirorel.report.model.definition.LineChart
import com.prirorel.report.model.definition.MapCodes
import com.prirorel.report.model.definition.PieChartDefinition
import com.prirorel.report.model.definition.TabularItem
import com.prirorel.report.ui.utilities.containsNext
import com.prirorel.report.ui.utilities.formatFhirSearchString
import com.prirorel.report.ui.utilities.getNextUrl
import com.prirorel.report.ui.utilities.toOrgType

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.stream.Collectors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Encounter
import org.hl7.fhir.r4.model.Enumerations
import org.hl7.fhir.r4.model.Location
import org.hl7.fhir.r4.model.Organization
import org.hl7.fhir.r4.model.QuestionnaireResponse
import org.hl7.fhir.r4.model.ResourceType

/**
 * Holds no state besides fhirClient, so each public call runs its own server queries and builds
 * fresh result maps; nothing is kept between calls.
 */
class ReportMetaDataGenImpl(override val fhirClient: GenericClient) : ReportMetaDataGen {

    /**
     * Fetches the hierarchy once and fills all five result maps from that one fetch, where each
     * single-purpose method below runs its own fetch.
     */
    override suspend fun getOverallDataToCache(
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        lineCharts: List<LineChart>,
        barChartDefinitionItems: List<BarChartDefinition>,
        tabularItems: List<TabularItem>,
        pieChartDefinition: List<PieChartDefinition>,
        fhirSearchList: List<String>

    ): DashboardModel {
        val scoreCardItemMapWithDate: LinkedHashMap<String, MutableList<ScoreCardItem>> =
            LinkedHashMap()
        val lineChartItemCollectionsMapWithDate: LinkedHashMap<String, MutableList<LineChartItemCollection>> =
            LinkedHashMap()
        val barChartItemCollectionMapWithDate: LinkedHashMap<String, MutableList<BarChartItemDataCollection>> =
            LinkedHashMap()
        val tabularDataMapWithDate: LinkedHashMap<String, MutableList<ScoreCardItem>> =
            LinkedHashMap()
        val pieChartItemMapWithDate: LinkedHashMap<String, MutableList<PieChartItemDataCollection>> =
            LinkedHashMap()

        val start = System.currentTimeMillis()

        // pair.first maps every visited organization to its child ids, with an empty list for a
        // leaf; pair.second holds per-date bundles for leaf organizations only.
        val pair =
            getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)
        val end = System.currentTimeMillis()
        // Fetch time in seconds, for example 2500 ms gives 2.5.
        val diff = ((end-start)/1000.0)
        val mapOfIdToBundle = pair.second
        val mapOfIdToChildren = pair.first
        var count = 0;
        val localeDateToBigBundle: LinkedHashMap<String, Bundle> = LinkedHashMap()
        // Merges the bundles of every leaf into one bundle per date, so a date covered by three
        // leaves ends up as one bundle holding all three entry lists.
        for ((_, localDateToBundle) in mapOfIdToBundle) {
            for ((localDate, bundle) in localDateToBundle) {
                if (localeDateToBigBundle.contains(localDate)) {
                    localeDateToBigBundle[localDate]?.entry?.addAll(bundle.entry)?:continue
                } else {
                    val newBundle = Bundle()
                    // The first bundle seen for a date starts from a copy of the leaf's entry
                    // list, so later addAll calls on this date leave that leaf's list inside
                    // mapOfIdToBundle as it is.
                    newBundle.entry = bundle.entry.toMutableList()
                    localeDateToBigBundle[localDate] = newBundle
                    // Only the first leaf bundle seen for each date adds to count; bundles
                    // appended later for that date do not.
                    count += bundle.entry.size
                }
            }
        }
        // Prints fetch seconds, the count above and the organization id as one comma-separated
        // line.
        println("$diff,$count,$organizationId")
        // This call adds rolled-up bundles for parent organizations to mapOfIdToBundle.
        // localeDateToBigBundle was built before it, so the merged bundles still hold each leaf's
        // entries once and no parent entries twice.
        processBundleForScoreCard(
            mapOfIdToChildren,
            organizationId,
            mapOfIdToBundle,
            indicatorItems,
            scoreCardItemMapWithDate
        )
        // Line, bar and pie charts read the merged per-date bundles, so their values cover the
        // whole subtree without the per-organization split.
        processBundleForLineChart(
            localeDateToBigBundle,
            lineCharts,
            dateRange,
            lineChartItemCollectionsMapWithDate
        )
        processBundleForBarChart(
            localeDateToBigBundle,
            barChartDefinitionItems,
            barChartItemCollectionMapWithDate
        )
        // Runs after the score-card roll-up, so mapOfIdToBundle now also holds parent
        // organizations and the tabular rows include them. getTabularData, which skips the
        // roll-up, yields rows for leaves only.
        processBundleForTabular(
            mapOfIdToBundle,
            tabularItems,
            tabularDataMapWithDate
        )
        // organizationId is passed because the merged bundles no longer tell which organization an
        // entry came from.
        processBundleForPieChart(
            localeDateToBigBundle,
            pieChartDefinition,
            organizationId,
            pieChartItemMapWithDate
        )
        return DashboardModel(
            scoreCardItemMapWithDate,
            lineChartItemCollectionsMapWithDate,
            barChartItemCollectionMapWithDate,
            tabularDataMapWithDate,
            pieChartItemMapWithDate
        )
    }

    /**
     * Score cards per leaf organization and date, without the parent roll-up that getData applies,
     * so only organizations without children appear as categoryId.
     */
    override suspend fun getFacilityData(
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>> {
        val scoreCardItemMapWithDate: LinkedHashMap<String, MutableList<ScoreCardItem>> =
            LinkedHashMap()
        val pair =
            getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)
        val mapOfIdToBundle = pair.second
        for ((orgId, localeDateToBundle) in mapOfIdToBundle) {
            for ((localeDate, bundle) in localeDateToBundle) {
                val scoreCardItemList = indicatorItems.map { dataItemId ->
                    ScoreCardItem(
                        categoryId = orgId,
                        id = dataItemId.id,
                        data = extractValueFromResourceAndFhirPathExpressionUsingReflection(
                            bundle,
                            dataItemId.fhirPath
                        )
                    )
                }.toMutableList()
                // Items of several organizations for the same date are appended to one list in the
                // order those organizations were visited.
                val listFromMap = scoreCardItemMapWithDate[localeDate]
                if (listFromMap == null) {
                    scoreCardItemMapWithDate[localeDate] = scoreCardItemList
                } else {
                    listFromMap.addAll(scoreCardItemList)
                    scoreCardItemMapWithDate[localeDate] = listFromMap
                }
            }
        }
        return scoreCardItemMapWithDate
    }

    /**
     * Needs no parent roll-up because the merged per-date bundle already spans every leaf.
     */
    override suspend fun getLineChartData(
        organizationId: String,
        dateRange: DateRange,
        lineCharts: List<LineChart>,
        fhirSearchList: List<String>
    ): Map<String, List<LineChartItemCollection>> {
        val lineChartItemCollectionsMapWithDate: LinkedHashMap<String, MutableList<LineChartItemCollection>> =
            LinkedHashMap()
        val pair = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)
        val mapOfIdToBundle = pair.second
        val localeDateToBigBundle = convertToBigBundleWithDate(mapOfIdToBundle)
        processBundleForLineChart(
            localeDateToBigBundle,
            lineCharts,
            dateRange,
            lineChartItemCollectionsMapWithDate
        )
        return lineChartItemCollectionsMapWithDate
    }


    /**
     * For each date, each line chart becomes one collection holding one item per definition, each
     * item evaluated on that date's merged bundle. Every item carries the whole dateRange as its
     * start and end rather than the date key. Example: 2 dates and 3 charts give 2 keys with 3
     * collections each.
     */
    private fun processBundleForLineChart(
        localeDateToBigBundle: Map<String, Bundle>,
        lineCharts: List<LineChart>,
        dateRange: DateRange,
        lineChartItemCollectionsMapWithDate: MutableMap<String, MutableList<LineChartItemCollection>>
    ) {
        for ((localeDate, bundle) in localeDateToBigBundle) {
            val lineChartItemCollectionList = ArrayList<LineChartItemCollection>()
            for (linechart in lineCharts) {
                val lineChartItems = ArrayList<LineChartItem>()
                for (definition in linechart.lineChartItemDefinitions) {
                    lineChartItems.add(
                        LineChartItem(
                            definition.id,
                            extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                bundle,
                                definition.fhirPath
                            ),
                            dateRange.startDate,
                            dateRange.endDate
                        )
                    )
                }
                lineChartItemCollectionList.add(
                    LineChartItemCollection(
                        linechart.id,
                        linechart.categoryId,
                        lineChartItems
                    )
                )

            }
            // The keys of localeDateToBigBundle are unique, so this append only happens when the
            // caller's map already held data for the date.
            if (lineChartItemCollectionsMapWithDate.containsKey(localeDate)) {
                lineChartItemCollectionsMapWithDate[localeDate]?.addAll(
                    lineChartItemCollectionList
                )
                    ?: continue
            } else {
                lineChartItemCollectionsMapWithDate[localeDate] = lineChartItemCollectionList
            }
        }
    }

    /**
     * Evaluates only bar charts, on the same merged per-date bundles that getOverallDataToCache
     * builds.
     */
    override suspend fun getBarChartData(
        organizationId: String,
        dateRange: DateRange,
        barChartDefinitionItems: List<BarChartDefinition>,
        fhirSearchList: List<String>
    ): Map<String, List<BarChartItemDataCollection>> {

        val barChartItemCollectionMapWithDate: LinkedHashMap<String, MutableList<BarChartItemDataCollection>> =
            LinkedHashMap()
        val pair = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)
        val mapOfIdToBundle = pair.second
        val localeDateToBigBundle = convertToBigBundleWithDate(mapOfIdToBundle)
        processBundleForBarChart(
            localeDateToBigBundle,
            barChartDefinitionItems,
            barChartItemCollectionMapWithDate
        )

        return barChartItemCollectionMapWithDate
    }

    /**
     * Merges leaf bundles into one bundle per date. The first leaf's entry list becomes the merged
     * bundle's own list, so appends for that date also land in that leaf's bundle. Each caller
     * here drops mapOfIdToBundle after this call.
     */
    private fun convertToBigBundleWithDate(mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>): Map<String, Bundle> {
        val localeDateToBigBundle: LinkedHashMap<String, Bundle> = LinkedHashMap()
        for ((_, localDateToBundle) in mapOfIdToBundle) {
            for ((localDate, bundle) in localDateToBundle) {
                if (localeDateToBigBundle.contains(localDate)) {
                    localeDateToBigBundle[localDate]?.entry?.addAll(bundle.entry) ?: continue
                } else {
                    val newBundle = Bundle()
                    newBundle.entry = bundle.entry
                    localeDateToBigBundle[localDate] = newBundle
                }
            }
        }
        return localeDateToBigBundle
    }

    /**
     * Builds, per date, a three-level result: chart, then category (one per bar chart item), then
     * one BarComponentData per component evaluated on the merged bundle. Example: a chart with 2
     * items of 3 components yields 2 categories holding 6 values in all.
     */
    private fun processBundleForBarChart(
        localeDateToBigBundle: Map<String, Bundle>,
        barChartDefinitionItems: List<BarChartDefinition>,
        barChartItemCollectionMapWithDate: MutableMap<String, MutableList<BarChartItemDataCollection>>
    ) {
        for ((localeDate, bundle) in localeDateToBigBundle) {
            val barChartItemCollectionList = ArrayList<BarChartItemDataCollection>()
            for (barChart in barChartDefinitionItems) {
                val listOfBarComponentPerCategory = ArrayList<BarComponentCategory>()
                for (barChartItem in barChart.barChartItemDefinitions) {
                    val listOfBarComponentData = barChartItem.barComponentList.map {
                        BarComponentData(
                            id = it.id,
                            barChartItemId = barChartItem.id,
                            data = extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                bundle,
                                it.fhirPath
                            )
                        )
                    }
                    listOfBarComponentPerCategory.add(
                        BarComponentCategory(
                            barCategoryId = barChartItem.id,
                            listOfBarComponentData = listOfBarComponentData
                        )
                    )
                }
                barChartItemCollectionList.add(
                    BarChartItemDataCollection(
                        barChart.id,
                        barChart.categoryId,
                        listOfBarComponentPerCategory
                    )
                )

            }
            if (barChartItemCollectionMapWithDate.containsKey(localeDate)) {
                barChartItemCollectionMapWithDate[localeDate]?.addAll(barChartItemCollectionList)
                    ?: continue
            } else {
                barChartItemCollectionMapWithDate[localeDate] = barChartItemCollectionList
            }
        }
    }

    /**
     * Called without the score-card roll-up, so rows come only from leaf organizations.
     */
    override suspend fun getTabularData(
        organizationId: String,
        dateRange: DateRange,
        tabularItems: List<TabularItem>,
        fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>> {

        val scoreCardItemMapWithDate: LinkedHashMap<String, MutableList<ScoreCardItem>> =
            LinkedHashMap()
        val pair =
            getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)
        val mapOfIdToBundle = pair.second
        processBundleForTabular(
            mapOfIdToBundle,
            tabularItems,
            scoreCardItemMapWithDate
        )
        return scoreCardItemMapWithDate
    }

    /**
     * Each organization and date yields one ScoreCardItem per tabular item, tagged with that
     * organization's id. Example: 2 organizations with data for the same date and 4 tabular items
     * give 8 items under that date.
     */
    private fun processBundleForTabular(
        mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>,
        tabularItems: List<TabularItem>,
        scoreCardItemMapWithDate: MutableMap<String, MutableList<ScoreCardItem>>
    ) {
        for ((orgId, localDateToBundle) in mapOfIdToBundle) {
            for ((localDate, bundle) in localDateToBundle) {
                val scoreCardItemList = tabularItems.map { dataItemId ->
                    ScoreCardItem(
                        categoryId = orgId,
                        id = dataItemId.id,
                        data = extractValueFromResourceAndFhirPathExpressionUsingReflection(
                            bundle,
                            dataItemId.fhirPath
                        )
                    )
                }.toMutableList()
                if (scoreCardItemMapWithDate.containsKey(localDate)) {
                    scoreCardItemMapWithDate[localDate]?.addAll(scoreCardItemList) ?: continue
                } else {
                    scoreCardItemMapWithDate[localDate] = scoreCardItemList
                }
            }
        }
    }

    //Map layer

    override suspend fun getMapData(
        organizationId: String,
        dateRange: DateRange,
        mapCodes: List<MapCodes>
    ): List<DateWiseMapData> {
        // Each code list comes from the first MapCodes with that categoryId. A category missing
        // from mapCodes leaves its list null, and it never matches below.
        val antenatalCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "antenatal"}?.codes
        val patientCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "patient-bio-data"}?.codes
        val labourCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "labour,delivery"}?.codes
        val postnatalCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "postnatal"}?.codes
        val tetanusCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "tetanus-diphtheria"}?.codes
        val birthCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "birth-register"}?.codes
        val immunizationCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "child-immunization"}?.codes
        val fpCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "fp"}?.codes
        val cgmCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "child-growth-monitoring"}?.codes
        val inPatientCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "in-patient"}?.codes
        val outPatientCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "out-patient"}?.codes
        val hyperSpectralCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "hyperspectral-captures"}?.codes
        val labTestCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "lab-test-records"}?.codes
        val vitalsCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "vitals"}?.codes
        val retinaCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "retina-hyperspectral"}?.codes
        val documentCaptureCode: List<String?>? = mapCodes.firstOrNull { it.categoryId == "document-capture"}?.codes

        // Both bounds are parsed as ISO dates, and the loop includes endDate. A start after the
        // end returns an empty list; every day in between gives one DateWiseMapData even when it
        // has no responses.
        var currentDate = LocalDate.parse(dateRange.startDate, DateTimeFormatter.ISO_DATE)
        val endDate = LocalDate.parse(dateRange.endDate, DateTimeFormatter.ISO_DATE)

        val mapData: ArrayList<DateWiseMapData> = ArrayList()

        while (currentDate <= endDate) {
            // Encounter lookups are cached per day only, so an encounter seen on two days is read
            // from the server on each of them.
            val encounterMap = HashMap<String, MutableMap<String, PositionData>>()
            val encounterToServiceProviderMap = LinkedHashMap<String, String>()
            // Selects the day's questionnaire responses whose encounter has this service provider
            // and falls on currentDate; fetchBundleBySearchUrl follows every result page.
            val searchUrl = "QuestionnaireResponse?encounter.service-provider=$organizationId&encounter.date=$currentDate"
            val  questionnaireResponseBundle = Bundle()
            fetchBundleBySearchUrl(questionnaireResponseBundle, searchUrl)
            val currentDateMapData = DateWiseMapData(currentDate.toString(), HashMap())
            for (bundleEntry in questionnaireResponseBundle.entry) {
                val questionnaireResponse = bundleEntry.resource as QuestionnaireResponse
                // Only the first tag's code decides the category of a response.
                val serviceTag = questionnaireResponse.meta.tagFirstRep.code
                // The first matching list in this order wins, so a code listed under several
                // categories counts only once. The labour,delivery category is reported as
                // labour-and-delivery. An unmatched code gives an empty type, and that response is
                // not counted.
                val serviceType = when {
                    patientCode?.contains(serviceTag) == true -> "patient-bio-data"
                    antenatalCode?.contains(serviceTag) == true -> "antenatal"
                    labourCode?.contains(serviceTag) == true -> "labour-and-delivery"
                    postnatalCode?.contains(serviceTag) == true -> "postnatal"
                    tetanusCode?.contains(serviceTag) == true -> "tetanus-diphtheria"
                    birthCode?.contains(serviceTag) == true -> "birth-register"
                    immunizationCode?.contains(serviceTag) == true -> "child-immunization"
                    fpCode?.contains(serviceTag) == true -> "fp"
                    cgmCode?.contains(serviceTag) == true -> "child-growth-monitoring"
                    inPatientCode?.contains(serviceTag) == true -> "in-patient"
                    outPatientCode?.contains(serviceTag) == true -> "out-patient"
                    hyperSpectralCode?.contains(serviceTag) == true -> "hyperspectral-captures"
                    labTestCode?.contains(serviceTag) == true -> "lab-test-records"
                    vitalsCode?.contains(serviceTag) == true -> "vitals"
                    retinaCode?.contains(serviceTag) == true -> "retina-hyperspectral"
                    documentCaptureCode?.contains(serviceTag) == true -> "document-capture"
                    else -> ""
                }
                // The reference string is both the cache key and the id passed to the Encounter
                // read.
                val encounter = questionnaireResponse.encounter.reference.toString()
                if (!encounterMap.contains(encounter)) {
                    try {

                        val encounterResource =
                            fhirClient.read().resource(Encounter::class.java).withId(encounter)
                                .execute() as Encounter

                        // The service provider reference is the grouping key under dateResponse.
                        val serviceProviderId = encounterResource.serviceProvider.reference
                        encounterToServiceProviderMap[encounter] = serviceProviderId
                        val list = LinkedHashMap<String, PositionData>()
                        encounterResource.location.forEach {
                            val locationId = it.location.reference.toString()
                            // A Location that cannot be found is left out; the encounter's other
                            // locations are still counted.
                            val locationResource = try {
                                fhirClient.read().resource(Location::class.java).withId(locationId).execute() as Location
                            } catch (e: ResourceNotFoundException) {
                                return@forEach
                            }
                            val position = locationResource.position
                            val lat = position?.latitude?.toDouble()
                            val lng = position?.longitude?.toDouble()
                            // Only locations with both latitude and longitude are kept, so an
                            // encounter whose locations lack positions adds no points.
                            if (lat != null && lng != null)
                            list[locationId] =
                                PositionData(lat, lng)
                        }
                        encounterMap[encounter] = list
                    } catch (e: ResourceNotFoundException) {
                        continue
                    }
                }
                // Copied so that the updates below do not touch the cached position map.
                val temp = encounterMap[encounter]!!.toMutableMap()
                // Always set here, because a failed read skipped the response before this point.
                val serviceProvider = encounterToServiceProviderMap[encounter].toString()
                // First counted response for a provider on this day: each of the encounter's
                // located positions starts at count 1 for the type. All of them share the one
                // tempResponse map, which is safe because increments below copy it first.
                if (!currentDateMapData.dateResponse.containsKey(serviceProvider) && serviceType.isNotEmpty()){
                    val tempResponse = hashMapOf(serviceType to 1)
                    val temp2 = temp.mapValues { PositionData(it.value.lat, it.value.lng, tempResponse) }.toMutableMap()
                    currentDateMapData.dateResponse[serviceProvider] = temp2
                }
                else {
                    // Example: a second antenatal response at the same location turns the count
                    // map of that location from antenatal 1 into antenatal 2, stored in a new
                    // PositionData built from a copy.
                    if (serviceType.isNotEmpty()) {
                        for(i in temp.entries) {
                            // The !! holds because a non-empty serviceType only reaches this
                            // branch when the provider key already exists.
                            if (currentDateMapData.dateResponse[serviceProvider]!!.containsKey(i.key)){
                                val j = currentDateMapData.dateResponse[serviceProvider]!![i.key]!!
                                val k = j.categoryResponse.toMutableMap()
                                k[serviceType] = (k[serviceType] ?: 0) + 1
                                currentDateMapData.dateResponse[serviceProvider]!![i.key] =
                                    PositionData(i.value.lat,i.value.lng,k)
                            }
                            else{
                                // A location not yet seen for this provider on this day starts at
                                // 1.
                                val tempResponse = hashMapOf(serviceType to 1)
                                currentDateMapData.dateResponse[serviceProvider]?.set(i.key, PositionData(i.value.lat, i.value.lng, tempResponse))
                            }
                        }
                    }

                }

            }
            mapData.add(currentDateMapData)
            currentDate = currentDate.plusDays(1)
        }
        return mapData
    }

    /**
     * Score cards for the organization and every organization under it, with parent values
     * computed on rolled-up bundles.
     */
    override suspend fun getData(
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>> {
        val scoreCardItemMapWithDate: LinkedHashMap<String, MutableList<ScoreCardItem>> =
            LinkedHashMap()
        val pair =
            getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)
        val mapOfIdToChildren = pair.first
        val mapOfIdToBundle = pair.second
        processBundleForScoreCard(
            mapOfIdToChildren,
            organizationId,
            mapOfIdToBundle,
            indicatorItems,
            scoreCardItemMapWithDate
        )
        return scoreCardItemMapWithDate
    }

    /**
     * Rolls leaf bundles up through the tree, then evaluates every indicator on each
     * organization's bundle for each date. Example: root R over leaves A and B gives items for A,
     * B and R, where R's bundle for a date holds the entries of both A and B.
     */
    private fun processBundleForScoreCard(
        mapOfIdToChildren: LinkedHashMap<String, List<String>>,
        organizationId: String,
        mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>,
        indicatorItems: List<IndicatorItem>,
        scoreCardItemMapWithDate: MutableMap<String, MutableList<ScoreCardItem>>
    ) {
        // A root with no child entry in the map has no parents to fill, so the roll-up is skipped.
        val children = mapOfIdToChildren[organizationId]
        if (children != null) {
            populateBundle(organizationId, children, mapOfIdToChildren, mapOfIdToBundle)
        }

        for ((orgId, localDateToBundle) in mapOfIdToBundle) {
            for ((localDate, bundle) in localDateToBundle) {
                val scoreCardItemList = indicatorItems.map { dataItemId ->
                    ScoreCardItem(
                        categoryId = orgId,
                        id = dataItemId.id,
                        data = extractValueFromResourceAndFhirPathExpressionUsingReflection(
                            bundle,
                            dataItemId.fhirPath
                        )
                    )
                }.toMutableList()
                if (scoreCardItemMapWithDate.containsKey(localDate)) {
                    scoreCardItemMapWithDate[localDate]?.addAll(scoreCardItemList) ?: continue
                } else {
                    scoreCardItemMapWithDate[localDate] = scoreCardItemList
                }
            }
        }
    }

    /**
     * Evaluates only pie charts, on the merged per-date bundles.
     */
    override suspend fun getPieChartData(
        organizationId: String,
        dateRange: DateRange,
        pieChartDefinition: List<PieChartDefinition>,
        fhirSearchList: List<String>
    ): Map<String, List<PieChartItemDataCollection>> {
        val pieChartItemMapWithDate: LinkedHashMap<String, MutableList<PieChartItemDataCollection>> =
            LinkedHashMap()
        val pair = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)
        val mapOfIdToBundle = pair.second
        val localeDateToBigBundle = convertToBigBundleWithDate(mapOfIdToBundle)
        processBundleForPieChart(
            localeDateToBigBundle,
            pieChartDefinition,
            organizationId,
            pieChartItemMapWithDate
        )
        return pieChartItemMapWithDate
    }

    /**
     * For each date, each pie definition becomes one collection keyed by its categoryId with one
     * item per slice. Every item carries the requested organizationId because the merged bundle
     * spans the whole tree.
     */
    private fun processBundleForPieChart(
        localeDateToBigBundle: Map<String, Bundle>,
        pieChartDefinition: List<PieChartDefinition>,
        organizationId: String,
        pieChartItemMapWithDate: MutableMap<String, MutableList<PieChartItemDataCollection>>
    ) {
        for ((localeDate, bundle) in localeDateToBigBundle) {
            val pieChartItemDataCollection = ArrayList<PieChartItemDataCollection>()
            for (pieChart in pieChartDefinition) {
                val pieChartItemList =
                    pieChart.item.map {
                        PieChartItem(
                            it.id,
                            organizationId,
                            it.header,
                            it.name,
                            extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                resource = bundle,
                                fhirPathExpression = it.fhirPath
                            ),
                            it.chartId,
                            it.colorHex
                        )

                    }.toMutableList()
                pieChartItemDataCollection.add(
                    PieChartItemDataCollection(pieChart.categoryId, pieChartItemList)
                )
            }

            if (pieChartItemMapWithDate.containsKey(localeDate)) {
                pieChartItemMapWithDate[localeDate]?.addAll(pieChartItemDataCollection) ?: continue
            } else {
                pieChartItemMapWithDate[localeDate] = pieChartItemDataCollection
            }
        }
    }


    /**
     * Fills parent bundles depth-first. Example: R has children A, a leaf with 3 entries on a
     * date, and B, whose leaf C has 2. A is added to R, giving 3. B is missing, so its own
     * children are filled first, giving B 2. B is then added to R, giving 5.
     */
    private fun populateBundle(
        id: String,
        children: List<String>,
        mapOfIdToChildren: LinkedHashMap<String, List<String>>,
        mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>
    ) {
        for (child in children) {
            // A key is present for every leaf, even one without encounters, and for a child
            // already filled by an earlier call.
            if (mapOfIdToBundle.containsKey(child)) {
                addChildrenEntriesToParent(id, child, mapOfIdToBundle)
            } else {
                // A child with no entry in mapOfIdToChildren is skipped, and the add on the next
                // line then does nothing.
                mapOfIdToChildren[child]?.let { populateBundle(child, it, mapOfIdToChildren, mapOfIdToBundle) }
                addChildrenEntriesToParent(id, child, mapOfIdToBundle)
            }
        }
    }

    /**
     * Copies each date's entries of child into id. A date that id lacks, or an id with no map yet,
     * is started empty before the child's entries are added.
     */
    private fun addChildrenEntriesToParent(
        id: String,
        child: String,
        mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>
    ) {
        // A child whose subtree has no dated entries adds nothing, and the parent gets no map from
        // it.
        val mapOfLocalDateToBundle = mapOfIdToBundle[child] ?: return
        for ((localDate, bundle) in mapOfLocalDateToBundle) {
            val bundleEntryComponentsOfChild = bundle.entry
            mapOfIdToBundle.getOrPut(id) { LinkedHashMap() }.getOrPut(localDate) { Bundle() }.entry.addAll(
                bundleEntryComponentsOfChild
            )
        }
    }

    /**
     * Starts one Deferred on Dispatchers.IO for each encounter entry so the per-encounter fetches
     * run concurrently. awaitAll then waits for all of them, and their entries are concatenated in
     * the order of encounterBundle.entry.
     */
    private suspend fun getResourcesMappedByEncounter(encounterBundle: Bundle): Bundle {
        val scope = CoroutineScope(Dispatchers.IO)
        val finalBundle = Bundle()
        val deferredList = encounterBundle.entry.map { bundleEntry ->
            withContext(scope.coroutineContext) {
                getResourcesMappedBySingleEncounterAsync(bundleEntry)
            }
        }
        val deferredResults  = deferredList.awaitAll()
        deferredResults.forEach { deferredResult->
            finalBundle.entry.addAll(deferredResult.entry)
        }
        return finalBundle
    }

    /**
     * For each encounter, an IO coroutine searches that encounter together with its subject and
     * the observations, conditions, procedures and questionnaire responses that reference it.
     * Every page of each search is appended to the one finalBundle.
     */
    private suspend fun getResourcesMappedByEncounterV2(encounterBundle: Bundle): Bundle {
        val finalBundle = Bundle()
        val deferredList = encounterBundle.entry.map { bundleEntry ->
            CoroutineScope(Dispatchers.IO).async {
                fetchBundleBySearchUrl(
                    finalBundle,
                    """/Encounter?_id=${bundleEntry.resource.idElement.idPart}&_revinclude=Observation:encounter&_include=Encounter:subject&_revinclude=Condition:encounter&_revinclude=Procedure:encounter&_revinclude=QuestionnaireResponse:encounter"""
                )
            }
        }
        deferredList.awaitAll()
        return finalBundle
    }


    /**
     * Returns the root organization with its descendants nested under children, or an empty list
     * when the root id is not found.
     */
    override  fun getOrganizationHierarchy(organizationId: String): List<OrgItem> {
        var organizationItemList = ArrayList<OrgItem>()
        val orgItem = getOrgItemByOrgId(organizationId)?:return organizationItemList

        val organizationIdsList = ArrayList<String>()
        organizationIdsList.add(organizationId)
        var organizationIdIterator = organizationIdsList.listIterator()

        organizationItemList.add(orgItem)
        while (organizationIdIterator.hasNext()) {
            /**
             * Assembling the sub-part for organization
             * idsList -> [the organization ID, sub-organizations IDs , ...]
             */
            val parentOrgId = organizationIdIterator.next()
            val childrenOrgItemList = ArrayList<OrgItem>()
            getOrganizationItems(
                childrenOrgItemList,
                parentOrgId,
                "/Organization?partof=Organization/$parentOrgId"
            )
            // add inserts the child before the cursor, and previous steps back onto it, so the
            // children are visited next in reverse order. Example: root R with children A then B
            // is visited as R, B, A, and B's subtree comes before A.
            childrenOrgItemList.forEach {
                organizationIdIterator.add(it.id)
                organizationIdIterator.previous()
            }
            organizationItemList.addAll(childrenOrgItemList)
        }
        // associateBy keeps the first position of each id, with a later duplicate replacing the
        // value. The list is then rebuilt by attaching each item to its parent.
        var mapOfIdToOrgItem = organizationItemList.associateBy { it.id }
        organizationItemList = ArrayList<OrgItem>()
        for (k in mapOfIdToOrgItem.keys){
            if (mapOfIdToOrgItem.containsKey(k)){
                val tempOrgItem= mapOfIdToOrgItem[k]?:continue
                val parentId =  tempOrgItem.parentId
                // Only the root item from getOrgItemByOrgId has a null parentId, so the result
                // holds at most that item. An item whose parent id is not in the map is left out.
                if (parentId!=null){
                    val item = mapOfIdToOrgItem[parentId]?:continue
                    item.children?.add(tempOrgItem) ?: continue
                }
                else{
                    organizationItemList.add(tempOrgItem)
                }
            }
        }
        return organizationItemList
    }
    /**
     * Maps each result page to OrgItems under parentOrganizationId, where the last field is the
     * lowercased name with spaces turned into hyphens, for example North Clinic becomes
     * north-clinic. Next links are followed recursively into the same list.
     */
    private fun getOrganizationItems(
        orgItemList: MutableList<OrgItem>,
        parentOrganizationId: String,
        url: String
    ) {
        val searchBundle = fhirClient.search<Bundle>().byUrl(url).execute() as Bundle
        val childList = searchBundle.entry.map { r ->
            OrgItem(
                r.resource.idElement.idPart,
                (r.resource as Organization).name,
                (r.resource as Organization).toOrgType(),
                parentOrganizationId,
                (r.resource as Organization).name?.lowercase()?.replace(" ", "-"),
                ArrayList<OrgItem>()
            )
        }
        orgItemList.addAll(childList)
        if (searchBundle.hasLink()) {
            if (searchBundle.link.containsNext()) {
                getOrganizationItems(
                    orgItemList,
                    parentOrganizationId,
                    searchBundle.link.getNextUrl()
                )
            }
        }
    }

    /**
     * Searches by exact _id and uses the first Organization entry; returns null when none comes
     * back.
     */
    private fun getOrgItemByOrgId(organizationId: String): OrgItem? {
        val bundle: Bundle = fhirClient.search<Bundle>().forResource(Organization::class.java)
                .where(Organization.RES_ID.exactly().identifier(organizationId)).execute() as Bundle
        val component = bundle.entry.firstOrNull {i-> (i.resource.resourceType == ResourceType.Organization) }?:return null
        return OrgItem(
            organizationId,
            (component.resource as Organization).name,
            (component.resource as Organization).toOrgType(),
            null,
            (component.resource as Organization).name?.lowercase()?.replace(" ", "-"),
            ArrayList<OrgItem>()
        )

    }

    internal suspend fun getResourcesMappedBySingleEncounterAsync(
        bundleEntryComponent: Bundle.BundleEntryComponent
    ): Deferred<Bundle> = CoroutineScope(Dispatchers.IO).async {
        getResourcesMappedBySingleEncounterLambda(bundleEntryComponent,this@ReportMetaDataGenImpl)
    }


    /**
     * Chains a resource type filter and idFilter, turns them into a search URL and collects every
     * result page into a new bundle.
     */
    internal suspend fun fetchBundleByResourceAndIdFilter(
        resourceType: Enumerations.ResourceType,
        idFilter: Filter
    ): Bundle {
        val filters: MutableList<Filter> = mutableListOf()
        filters.add(ResourceTypeFilter(resourceType))
        filters.add(idFilter)
        val dataItemDefinition: DataItemDefinitionImpl = DataItemDefinitionImpl(
            filters
        )
        val searchUrl = composeUrlByDataItemDefinition(dataItemDefinition)
        val bundle = Bundle()
        fetchBundleBySearchUrl(bundle, searchUrl)
        return bundle
    }


    /**
     * Returns locationId followed by every organization id under it, in the same reverse
     * depth-first order that getOrganizationHierarchy uses.
     */
    private fun getBelowOrganizationIds(locationId: String): List<String>{
        val locationIdsList = ArrayList<String>()
        locationIdsList.add(locationId)
        val locationIdIterator = locationIdsList.listIterator()
        while (locationIdIterator.hasNext()){
            val tempList = ArrayList<String>()
            getOrganizationsPartOf(tempList, "/Organization?partof=Organization/${locationIdIterator.next()}&_elements=id")
            tempList.forEach {
                locationIdIterator.add(it)
                locationIdIterator.previous()
            }
        }
        return locationIdsList
    }
    /**
     * Same walk as getOrganizationIdToChildrenMap, but with no extra search parameters and no
     * per-encounter expansion. It returns only the bundles of the leaves, keyed by local start
     * date.
     */
    private suspend fun getOrganizationIdToEncounterMap(
        organizationId: String,
        dateRange: DateRange
    ): LinkedHashMap<String, LinkedHashMap<String, Bundle>> {

        val organizationIdList = ArrayList<String>()
        organizationIdList.add(organizationId)
        val iterator = organizationIdList.listIterator()
        val mapOfIdToChildren = LinkedHashMap<String, List<String>>()
        val mapOfIdToBundle = LinkedHashMap<String, LinkedHashMap<String, Bundle>>()
        while (iterator.hasNext()) {
            /**
             * Assembling the sub-part for organization
             * idsList -> [the organization ID, sub-organizations IDs , ...]
             */
            val organizationEntity = iterator.next()
            val childrenList = ArrayList<String>()
            getOrganizationsPartOf(childrenList, "/Organization?partof=Organization/$organizationEntity&_elements=id")
            childrenList.forEach {
                iterator.add(it)
                iterator.previous()
            }
            mapOfIdToChildren[organizationEntity] = childrenList
            if (childrenList.isEmpty()) {
                val sdf = SimpleDateFormat("yyyy-mm-dd")
                val encounterBundle: Bundle = Bundle()
                fetchBundleBySearchUrl(
                    encounterBundle,

                    """/Encounter?service-provider=${organizationEntity}&date=ge${(dateRange.startDate)}&date=le${(dateRange.endDate)}"""
                )

                val groupedBundle = encounterBundle.entry.groupBy {
                    java.time.LocalDate.from(
                        (it.resource as Encounter).period.start.toInstant()
                            .atZone(ZoneId.systemDefault())
                    )
                }
                val mapOfBundleToDate = LinkedHashMap<String, Bundle>()
                for ((key, value) in groupedBundle) {
                    val bundle = Bundle()
                    bundle.entry = value
                    mapOfBundleToDate[key.toString()] = bundle
                }
                mapOfIdToBundle[organizationEntity] = mapOfBundleToDate
            }

        }
        return mapOfIdToBundle

    }

    /**
     * Walks the hierarchy from organizationId, recording every organization's child ids. Only
     * organizations with no children have encounters fetched, so an organization with children
     * contributes only through its leaves.
     */
    private suspend fun getOrganizationIdToChildrenMap(
        organizationId: String,
        dateRange: DateRange,
        encounterFhirSearchList: List<String>
    ): Pair<LinkedHashMap<String, List<String>>, LinkedHashMap<String, LinkedHashMap<String, Bundle>>> {

        val organizationIdList = ArrayList<String>()
        organizationIdList.add(organizationId)
        val iterator = organizationIdList.listIterator()
        // Each entry of encounterFhirSearchList goes through encounterFhirSearch, and the results
        // are joined without a separator, formatted and appended to every leaf's Encounter query.
        val encounterFhirSearch: String =
            formatFhirSearchString(encounterFhirSearchList.joinToString(separator = "") {
                encounterFhirSearch(it)
            })

        val mapOfIdToChildren = LinkedHashMap<String, List<String>>()
        val mapOfIdToBundle = LinkedHashMap<String, LinkedHashMap<String, Bundle>>()
        while (iterator.hasNext()) {
            /**
             * Assembling the sub-part for organization
             * idsList -> [the organization ID, sub-organizations IDs , ...]
             */
            val organizationEntity = iterator.next()
            val childrenList = ArrayList<String>()
            // The organization's child ids are fetched through every result page before they are
            // queued.
            getOrganizationsPartOf(childrenList, "/Organization?partof=Organization/$organizationEntity&_elements=id")
            childrenList.forEach {
                iterator.add(it)
                iterator.previous()
            }
            mapOfIdToChildren[organizationEntity] = childrenList
            if (childrenList.isEmpty()) {
                val sdf = SimpleDateFormat("yyyy-mm-dd")
                val encounterBundle: Bundle = Bundle()
                fetchBundleBySearchUrl(
                    encounterBundle,

                    """/Encounter?service-provider=${organizationEntity}&date=ge${(dateRange.startDate)}&date=le${(dateRange.endDate)}$encounterFhirSearch"""
                )

                // Groups encounters by the local date of their period start in the system zone, so
                // a date key is the yyyy-MM-dd text of LocalDate; keys follow first appearance in
                // the results.
                val groupedBundle = encounterBundle.entry.groupBy {
                    java.time.LocalDate.from(
                        (it.resource as Encounter).period.start.toInstant()
                            .atZone(ZoneId.systemDefault())
                    )
                }
                val mapOfBundleToDate = LinkedHashMap<String, Bundle>()
                for ((key, value) in groupedBundle) {
                    val date = key.toString()
                    val bundle = Bundle()
                    bundle.entry = value
                    // Dates are expanded one after another, and only the encounters within one
                    // date are fetched concurrently.
                    mapOfBundleToDate[date] = getResourcesMappedByEncounter(bundle)
                }
                mapOfIdToBundle[organizationEntity] = mapOfBundleToDate
            }

        }
        return Pair(mapOfIdToChildren, mapOfIdToBundle)
    }

    /**
     * Appends the id part of each Organization in the results and follows next links recursively,
     * so the list ends up holding ids from every page.
     */
    private fun getOrganizationsPartOf(idsList: MutableList<String>, url:String){

        val searchBundle = fhirClient.search<Bundle>().byUrl(url).execute() as Bundle
        idsList.addAll(
            searchBundle.entry.stream().map { r ->
                r.resource.idElement.idPart
            }.collect(Collectors.toList())
        )
        if(searchBundle.hasLink()){
            if (searchBundle.link.containsNext()){
                getOrganizationsPartOf(idsList, searchBundle.link.getNextUrl()
                )
            }
        }
    }


    /**
     * Appends entries and never clears the target bundle, so several calls on one bundle add up.
     * Each next page adds one level of recursion, and an empty result leaves the bundle as it was.
     */
    internal suspend fun fetchBundleBySearchUrl(bundle: Bundle, url: String) {
        val searchBundle = fhirClient.search<Bundle>().byUrl(url).execute() as Bundle
        bundle.entry.addAll(searchBundle.entry)
        if (searchBundle.hasLink()) {
            if (searchBundle.link.containsNext()) {
                fetchBundleBySearchUrl(
                    bundle,
                    searchBundle.link.getNextUrl()
                )
            }
        }
    }


    /**
     * Chains the filters onto an IdentityFilter in list order and composes them starting from an
     * empty string.
     */
    internal fun composeUrlByDataItemDefinition(dataItemDefinition: DataItemDefinition): String {
        val filterCompose: FilterCompose = FilterCompose(IdentityFilter())
        for (filter in dataItemDefinition.fhirSearch) {
            filterCompose.setNext(filter)
        }
        return filterCompose.compose("")
    }

}
