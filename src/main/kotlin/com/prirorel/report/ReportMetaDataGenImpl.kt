/*
 * Builds dashboard figures for an organization and every organization below it from a FHIR server
 * reached through the injected client. A depth-first walk of the partof links collects each
 * organization's children; only organizations with no children have their Encounters fetched,
 * grouped by start day and widened with the resources that point at each Encounter. Score cards
 * and tabular rows are computed per organization and per day, with score cards first rolling leaf
 * bundles up into every ancestor. Line, bar and pie charts work on one merged bundle per day
 * across all organizations. Map data is built separately, one day at a time, from
 * QuestionnaireResponses and the positions of their Encounters' Locations.
 */
package com.prirorel.report

import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.client.impl.GenericClient
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException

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
import com.prirorel.report.model.definition.PieChartDefinition
import com.prirorel.report.model.definition.TabularItem
import com.prirorel.report.ui.utilities.containsNext
import com.prirorel.report.ui.utilities.formatFhirSearchString
import com.prirorel.report.ui.utilities.getNextUrl
import com.prirorel.report.ui.utilities.toOrgType

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Encounter
import org.hl7.fhir.r4.model.Enumerations
import org.hl7.fhir.r4.model.Location
import org.hl7.fhir.r4.model.Organization
import org.hl7.fhir.r4.model.QuestionnaireResponse
import org.hl7.fhir.r4.model.ResourceType

/**
 * Every public method asks the server again for the hierarchy and data it needs, so no state is
 * kept between calls; each result is a map keyed by day string whose lists hold one entry per
 * definition per organization or per merged day.
 */
class ReportMetaDataGenImpl(override val fhirClient: GenericClient) : ReportMetaDataGen {

    /**
     * Collects the related resources for each Encounter entry into one bundle, starting one search
     * per Encounter. Every search appends into the same bigBundle, so entries from different
     * Encounters can interleave in any order.
     */
    private suspend fun getResourcesMappedByEncounterV2(encounterBundle: Bundle): Bundle {
        val bigBundle: Bundle = Bundle()
        val deferredList: MutableList<Deferred<Unit>> = mutableListOf()
        encounterBundle.entry.forEach {
            // A new CoroutineScope on the IO dispatcher is made for each Encounter, so the
            // searches run at the same time and are not children of the caller's coroutine.
            deferredList.add(CoroutineScope(Dispatchers.IO).async {
                // One _id search per Encounter returns the Encounter itself and its subject. It
                // also returns the Observations, Conditions, Procedures and QuestionnaireResponses
                // whose encounter field points at it.
                var url: String =
                        "/Encounter?_id=" + it.resource.idElement.idPart + "&_revinclude=Observation:encounter&_include=Encounter:subject&_revinclude=Condition:encounter" +
                                "&_revinclude=Procedure:encounter&_revinclude=QuestionnaireResponse:encounter"
                fetchBundleBySearchUrl(bigBundle, url)
            })
        }
        // bigBundle is complete only after every search, including all the pages it follows, has
        // finished, so it is returned only after this wait.
        deferredList.awaitAll()
        return bigBundle
    }

    /**
     * Returns one bundle that holds, for each Encounter in encounterBundle and in that order, the
     * entries returned by getResourcesMappedBySingleEncounter. An empty input gives an empty
     * bundle.
     */
    private suspend fun getResourcesMappedByEncounter(encounterBundle: Bundle): Bundle {
        //Related resources are fetched from the FHIR server on the IO dispatcher
        val scopeIO = CoroutineScope(Dispatchers.IO)
        val bigBundle: Bundle = Bundle()
        var deferredList: MutableList<Deferred<Bundle>> = mutableListOf()
        //For each Encounter, bring the related resources (QuestionnaireResponse, Condition, Procedure, etc.)
        encounterBundle.entry.forEach {
            deferredList.add(
                    withContext(scopeIO.coroutineContext) {
                        getResourcesMappedBySingleEncounterAsync(it)
                    }
            )
        }
        // awaitAll keeps the order of deferredList, so bundle i belongs to Encounter i. If any
        // fetch throws, awaitAll throws too and no partial bundle is returned.
        var bundles: MutableList<Bundle> = deferredList.awaitAll().toMutableList()
        bundles.forEach {
            bigBundle.entry.addAll(it.entry)
        }
        return bigBundle
    }


    /**
     * Walks the hierarchy below organizationId and returns two maps. The first maps each visited
     * id to its direct children. The second maps each leaf id to its day bundles, keyed by day
     * string and holding Encounters plus related resources for encounterFhirSearchList. Only
     * leaves get a key in the second map; callers that need totals for parents must roll them up
     * themselves.
     */
    private suspend fun getOrganizationIdToChildrenMap(
            organizationId: String,
            dateRange: DateRange,
            encounterFhirSearchList: List<String>,
    ): Pair<LinkedHashMap<String, MutableList<String>>, LinkedHashMap<String, LinkedHashMap<String, Bundle>>> {
        // The list serves both as the work queue and, once the loop ends, as the full list of
        // visited ids; the iterator below adds to it while walking it.
        val organizationIdList = arrayListOf(organizationId);
        val organizationIdIterator = organizationIdList.listIterator()
        // The extra search terms are joined with no separator and passed through
        // formatFhirSearchString once, and the result is then appended to every leaf's Encounter
        // search.
        val searchPartial = formatFhirSearchString(encounterFhirSearchList.joinToString(separator = "") {
            it
        })
        //mapOfIdToChildren would have keys in order of Parent to Child relation. Thus, it helps to create a hierarchy.
        var mapOfIdToChildren: LinkedHashMap<String, MutableList<String>> =
                LinkedHashMap<String, MutableList<String>>()
        // Outer key is an organization id, inner key a day string; a LinkedHashMap keeps the order
        // in which leaves were reached.
        val mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>> =
            LinkedHashMap()
        // The loop ends only when no visited id yields new children, so the partof links have to
        // form a tree.
        while (organizationIdIterator.hasNext()) {

            val id = organizationIdIterator.next()
            val descendantIds = arrayListOf<String>()

            //get the list of Children for the given organization id (and for all the next level)
            getOrganizationsPartOf(
                    descendantIds,
                    "/Organization?partof=Organization/$id&_elements=id"
            )

            //populate the list iterator for returned ids
            //ABC -> [xyz, pqr, ghi] (ABC Parent of xyz, pqr and ghi)
            //DEF -> [t, u, v] (DEF Parent of t u v)
            // t -> [qw] (t Parent of qw)
            descendantIds.forEach {
                // add puts the child just before the cursor and moves the cursor past it; previous
                // then steps back over it. With parent A and children [x, y], the list becomes [A,
                // y, x] and next returns y. The walk is therefore depth first, with siblings taken
                // in reverse order of the server's reply.
                organizationIdIterator.add(it)
                // Without this step the cursor would sit after the children just added, hasNext
                // would not reach them, and the walk would stop at the first level.
                organizationIdIterator.previous()
            }

            //update the map with key as return Parent Id and Value as list of Children
            //ABC -> [xyz, pqr, ghi]
            //DEF -> [t, u, v]
            //t -> [qw]
            mapOfIdToChildren[id] = descendantIds;

            // Only an organization with no children has its own Encounters fetched; Encounters
            // whose service provider is a parent are never read here.
            if (descendantIds.isEmpty()) {
                // There is no child hence we are at leaf
                val currentBundle = LinkedHashMap<String, Bundle>()
                //Prepare bundle for this leaf node
                val encounterBigBundle: Bundle = Bundle()
                // Both ends of the date range are inclusive (ge and le), and every page of the
                // result is gathered before grouping.
                fetchBundleBySearchUrl(
                        encounterBigBundle,
                        "/Encounter?service-provider=$id&date=ge${dateRange.startDate}&date=le${dateRange.endDate}$searchPartial"
                )
                //from this big bundle, seggregate only Encounter on daily basis.

                //group by. This will group all Encounter by its period.start in one subgroup, etc.
                val encountersGroupByDate: Map<LocalDate, List<Bundle.BundleEntryComponent>> = encounterBigBundle.entry.groupBy { encounter ->
                    LocalDate.from(
                            (encounter.resource as Encounter).period.start.toInstant().atZone(
                                    ZoneId.systemDefault()
                            )
                    )
                }

                // construct a Bundle per day, preserving the day wise structure

                //related resources for the Encounters are fetched one day at a time
                encountersGroupByDate.forEach { encounterByDate ->

                    val tembundle = Bundle()

                    // The list is one day's group from groupBy. Each Encounter is assigned to the
                    // day of its period start in the JVM's default time zone, so the same data can
                    // group differently on servers in other zones.
                    tembundle.entry = encounterByDate.value

                    // Related resources are fetched one day at a time, but all Encounters of that
                    // day are fetched concurrently inside getResourcesMappedByEncounter.
                    val childBundle: Bundle = getResourcesMappedByEncounter(tembundle)
                    // LocalDate.toString gives the ISO yyyy-MM-dd form, which is the day key every
                    // report map in this class uses.
                    currentBundle[encounterByDate.key.toString()] = childBundle

                }
                // A leaf with no Encounters in range still gets a key, mapped to an empty day map,
                // so it later yields no score card rows.
                mapOfIdToBundle[id] = currentBundle
            }

        }



        // first holds the parent-to-children links, second holds the leaf day bundles.
        return Pair(mapOfIdToChildren, mapOfIdToBundle)
    }

    /**
     * Looks up one Organization by exact _id and turns it into a root OrgItem with no parent and
     * no children, or returns null when the search finds no Organization entry.
     */
    private fun getOrgItemByOrgId(organizationId: String): OrgItem? {
        val responseBundle: Bundle = (fhirClient as IGenericClient).search<IBaseBundle>()
                .forResource(Organization::class.java)
                .where(Organization.RES_ID.exactly().identifier(organizationId))
                .execute() as Bundle
        // Only the first Organization entry is used; entries of other resource types in the reply
        // are skipped.
        var orgComponent =
                responseBundle.entry.firstOrNull { it.resource.resourceType == ResourceType.Organization }
        if (orgComponent == null) return null

        val org = orgComponent.resource as Organization
        val orgName = org.name
        val orgType = org.toOrgType()
        // The item is always built as a root here; getOrganizationHierarchy relies on a null
        // parentId to put it at the top of the tree.
        val parentId: String? = null
        // The slug is the lower-cased name with each space replaced by a hyphen, so "North Clinic"
        // becomes "north-clinic"; a null name gives a null slug.
        val slug: String? = orgName?.lowercase()?.replace(" ", "-")
        return OrgItem(
                organizationId, orgName, orgType, parentId, slug, arrayListOf<OrgItem>()
        )

    }

    /**
     * Appends to orgItemList one OrgItem per entry of the page at nextUrl, following next links
     * until the last page. Every item gets parentOrganizationId as its parent, since the caller
     * searches by partof that id.
     */
    private fun getOrganizationItems(
            orgItemList: MutableList<OrgItem>,
            parentOrganizationId: String, nextUrl: String
    ) {
        // The entries are cast to Organization below, so nextUrl must be a search that returns
        // only Organization resources.
        val responseBundle: Bundle = (fhirClient as IGenericClient).search<IBaseBundle>().byUrl(nextUrl).execute() as Bundle
        var mappedOrgList = responseBundle.entry.map {
            //Convert the Organization resource to an OrgItem, taking only the fields it needs.
            val orgId = it.resource.idElement.idPart
            val org = it.resource as Organization
            val orgName = org.name
            val orgType = org.toOrgType()
            val parentId = parentOrganizationId
            val slug: String? = orgName?.lowercase()?.replace(" ", "-")
            OrgItem(
                    orgId,
                    orgName,
                    orgType,
                    parentId,
                    slug,
                    arrayListOf<OrgItem>()
            )
        }
        // Items are appended in the server's order for each page, and pages are taken in the order
        // the next links give them.
        orgItemList.addAll(mappedOrgList)
        if (responseBundle.hasLink()) {
            if (responseBundle.link.containsNext()) {
                // Each further page is one more nested call, so the recursion depth equals the
                // number of pages.
                getOrganizationItems(orgItemList, parentOrganizationId, responseBundle.link.getNextUrl());
            }
        }
    }

    /**
     * Returns the organization as a one-element list whose OrgItem carries all its descendants
     * nested in children lists. Returns an empty list if the organization is not found.
     */
    override fun getOrganizationHierarchy(organizationId: String): List<OrgItem> {
        // When the root lookup fails, no partof searches are made at all.
        val orgItem = getOrgItemByOrgId(organizationId) ?: return arrayListOf<OrgItem>()

        val organizationIdList = arrayListOf(organizationId);
        val organizationIdIterator = organizationIdList.listIterator()

        var orgItemList = arrayListOf<OrgItem>()
        orgItemList.add(orgItem);

        // Same depth-first walk as getOrganizationIdToChildrenMap, but each step keeps full
        // OrgItems so names, types and parent ids are available for the tree.
        while (organizationIdIterator.hasNext()) {
            val id = organizationIdIterator.next()
            var tempList = arrayListOf<OrgItem>()
            //get the list of Children for the given organization id (and for all the next level)
            getOrganizationItems(
                    tempList,
                    id,
                    "/Organization?partof=Organization/$id"
            )
            tempList.forEach {
                // add followed by previous makes the iterator visit the new child next; see the
                // trace in getOrganizationIdToChildrenMap.
                organizationIdIterator.add(it.id)
                organizationIdIterator.previous()
            }
            // orgItemList holds each parent before its children, because a child is appended only
            // when its parent is visited.
            orgItemList.addAll(tempList)
        }

        val mapOfIdToOrgItem: LinkedHashMap<String, OrgItem> = LinkedHashMap()

        // If the same id shows up more than once, the first item is kept. The root therefore keeps
        // its null parentId even if it also appears as someone's child.
        orgItemList.forEach {
            if (!mapOfIdToOrgItem.containsKey(it.id)) {
                mapOfIdToOrgItem[it.id] = it
            }
        }

        // The flat list is discarded; from here on it collects only items with no parent, which in
        // practice is the root alone.
        orgItemList = arrayListOf<OrgItem>()

        mapOfIdToOrgItem.keys.forEach {

            // This check is always true here because the loop walks the map's own keys.
            if (mapOfIdToOrgItem.containsKey(it)) {
                val orgItem = mapOfIdToOrgItem[it]
                if (orgItem != null) {
                    val parentId = orgItem.parentId
                    if (parentId != null) {
                        val parentOrgItem = mapOfIdToOrgItem[parentId]
                        // The child is attached to the parent held in the map, so nesting builds
                        // on the same objects. An item whose parent id is not in the map is left
                        // out of the tree.
                        parentOrgItem?.children?.add(orgItem);
                    } else {
                        orgItemList.add(orgItem)
                    }
                }

            }
        }

        // Each OrgItem appears once, either at the top or inside its parent's children list.
        return orgItemList
    }

    /**
     * Adds the id part of every entry on every page of the search at nextUrl to idsList, in page
     * order, following next links one nested call per page.
     */
    private fun getOrganizationsPartOf(idsList: MutableList<String>, nextUrl: String) {
        val responseBundle = (fhirClient as IGenericClient).search<IBaseBundle>().byUrl(nextUrl).execute() as Bundle
        // idPart drops the resource type and version, so only bare ids go into the list.
        val ids = responseBundle.entry.map { bundleEntry -> bundleEntry.resource.idElement.idPart }
        idsList.addAll(ids)
        if (responseBundle.hasLink()) {
            if (responseBundle.link.containsNext()) {
                getOrganizationsPartOf(idsList, responseBundle.link.getNextUrl());
            }
        }
    }

    /**
     * Returns id together with the ids of all organizations below it, in depth-first order with id
     * first. The searches filter Organizations by partof.
     */
    private fun getBelowOrganizationIds(locationId: String): List<String> {
        val locationIdsList = arrayListOf(locationId);
        val locationIdIterator = locationIdsList.listIterator()
        while (locationIdIterator.hasNext()) {
            val id = locationIdIterator.next()
            val tempList = arrayListOf<String>()
            //get the list of Children for the given organization id (and for all the next level)
            getOrganizationsPartOf(
                    tempList,
                    "/Organization?partof=Organization/$id&_elements=id"
            )
            tempList.forEach {
                // iterating above will allow below steps to be performed recursion way!
                locationIdIterator.add(it)
                //Below statement might look superfluous to someone looking at ListIterator. But its crucial.
                locationIdIterator.previous()
            }
        }
        // The iterator inserts into this same list, so by now it holds every id that was visited.
        return locationIdsList
    }

    /**
     * Computes every kind of report from one hierarchy walk and one set of fetched bundles, rather
     * than calling each getter, which would each repeat the walk.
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
        val scoreCardItemMapWithDate: MutableMap<String, MutableList<ScoreCardItem>> =
            mutableMapOf()
        val lineChartItemMapWithDate: MutableMap<String, MutableList<LineChartItemCollection>> =
            mutableMapOf()
        val barChartItemCollectionMapWithDate: MutableMap<String, MutableList<BarChartItemDataCollection>> =
            mutableMapOf()
        val tabularScoreCardItemMapWithDate: MutableMap<String, MutableList<ScoreCardItem>> =
            mutableMapOf()
        val pieChartItemMapWithDate: MutableMap<String, MutableList<PieChartItemDataCollection>> =
            mutableMapOf()

        val systemStart = System.currentTimeMillis()
        // Time is measured only around the hierarchy walk and the fetches, not around the report
        // steps below.
        val pair = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)

        val systemEnd = System.currentTimeMillis()

        // The elapsed time is converted from milliseconds to seconds, so 1500 ms gives 1.5.
        val difference: Double = ((systemEnd - systemStart) / 1000.0)
        // merge the per-organization bundles into one bundle per date and count the encounters.
        val mapOfIdToBundle = pair.second
        val mapOfIdToChildren = pair.first

        var totalEncounterCount = 0
        val localeDateToBigBundle = mutableMapOf<String, Bundle>()

        // Entries for the same day from different organizations are appended into one bundle per
        // date. The first bundle for a date starts from a copy of that leaf's entries list, so the
        // leaf bundles in mapOfIdToBundle stay as they are for the score cards and tabular data.
        mapOfIdToBundle.forEach {
            val localDateToBundle = it.value
            localDateToBundle.forEach {
                if (localeDateToBigBundle.containsKey(it.key)) {
                    val tempBundle = localeDateToBigBundle[it.key];
                    tempBundle?.entry?.addAll(it.value.entry)
                } else {
                    val tempBundle = Bundle()
                    tempBundle.entry = it.value.entry.toMutableList()
                    localeDateToBigBundle[it.key] = tempBundle
                    totalEncounterCount += it.value.entry.size
                }
            }
        }
        // Prints the fetch time in seconds, the counted entries and the root organization id as
        // one comma-separated line to standard output.
        println("$difference,$totalEncounterCount,$organizationId")
        // Score cards take the per-organization map, so populateBundle runs against the leaf
        // bundles, which the merge above left unchanged.
        processBundleForScoreCard(
            mapOfIdToChildren,
            organizationId,
            mapOfIdToBundle,
            indicatorItems,
            scoreCardItemMapWithDate
        )
        // Line, bar and pie charts use the merged per-day bundles, so their values cover every
        // leaf below the root together.
        processBundleForLineChart(
                localeDateToBigBundle,
                lineCharts,
                dateRange,
                lineChartItemMapWithDate,
        )
        processBundleForBarChart(localeDateToBigBundle, barChartDefinitionItems, barChartItemCollectionMapWithDate)
        // processBundleForScoreCard has already added rolled-up bundles for parent organizations
        // to mapOfIdToBundle. The tabular rows here therefore include parents, whereas
        // getTabularData on its own gives leaves only.
        processBundleForTabular(mapOfIdToBundle, tabularItems, tabularScoreCardItemMapWithDate)
        // Every pie item is labelled with the root organization id, because the merged bundle no
        // longer tells organizations apart.
        processBundleForPieChart(localeDateToBigBundle, pieChartDefinition, organizationId, pieChartItemMapWithDate)
        // Maps are passed in the order score cards, line charts, bar charts, tabular, pie charts,
        // which must match DashboardModel's parameter order.
        return DashboardModel(
                scoreCardItemMapWithDate,
                lineChartItemMapWithDate,
                barChartItemCollectionMapWithDate,
                tabularScoreCardItemMapWithDate,
                pieChartItemMapWithDate
        )
    }

    /**
     * Returns score cards for each leaf organization and day with no roll-up to parents, so an
     * organization that has children gets no rows.
     */
    override suspend fun getFacilityData(
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>> {
        val scoreCardItemMapWithDate: MutableMap<String, MutableList<ScoreCardItem>> =
            mutableMapOf()
        val pair = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)

        val mapOfIdToBundle = pair.second
        // The loop runs over leaves only, since getOrganizationIdToChildrenMap stores bundles only
        // for organizations without children.
        mapOfIdToBundle.forEach { (orgId, localeDateToBundle) ->
            localeDateToBundle.forEach { (localeDate, bundle) ->
                val scoreCardItemList = arrayListOf<ScoreCardItem>()
                scoreCardItemList.addAll(
                        indicatorItems.map {
                            ScoreCardItem(
                                    orgId,
                                    it.id,
                                    FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                            bundle,
                                            it.fhirPath
                                    )
                            )
                        }
                )
                // Rows from several organizations on the same day are appended to one list under
                // that day's key.
                if (scoreCardItemMapWithDate.containsKey(localeDate)) {
                    scoreCardItemMapWithDate.get(localeDate)?.addAll(scoreCardItemList)
                } else {
                    scoreCardItemMapWithDate[localeDate] = scoreCardItemList
                }
            }
        }

        return scoreCardItemMapWithDate
    }

    /**
     * Line charts are computed over the merged bundle of all leaves for each day.
     */
    override suspend fun getLineChartData(organizationId: String, dateRange: DateRange, lineCharts: List<LineChart>, fhirSearchList: List<String>): Map<String, List<LineChartItemCollection>> {
        val lineChartItemCollectionsMapWithDate: MutableMap<String, MutableList<LineChartItemCollection>> =
                mutableMapOf()
        val pairOfIdToChildrenAndBundle = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)
        val mapOfIdToBundle = pairOfIdToChildrenAndBundle.second

        // After this call the first leaf's entry lists have grown with other leaves' entries;
        // mapOfIdToBundle is not read again here.
        val localeDateToBigBundle = convertToBigBundleWithDate(mapOfIdToBundle)

        processBundleForLineChart(localeDateToBigBundle, lineCharts, dateRange, lineChartItemCollectionsMapWithDate)
        return lineChartItemCollectionsMapWithDate
    }

    /**
     * For each day, evaluates every line item's fhirPath against that day's bundle and appends one
     * collection per chart to the day's list.
     */
    private fun processBundleForLineChart(
            localeDateToBigBundle: Map<String, Bundle>,
            lineCharts: List<LineChart>,
            dateRange: DateRange,
            lineChartItemCollectionsMapWithDate: MutableMap<String, MutableList<LineChartItemCollection>>,
    ) {
        // A day with no Encounters has no key and so produces no line chart entries.
        localeDateToBigBundle.forEach {
            val localDate = it.key
            val bundle = it.value

            val lineChartItemCollectionList = arrayListOf<LineChartItemCollection>()
            lineCharts.forEach {
                val lineChartItems = arrayListOf<LineChartItem>()

                it.lineChartItemDefinitions.forEach {
                    // Each item carries the whole requested range, not the single day its value
                    // came from.
                    lineChartItems.add(
                            LineChartItem(
                                    it.id,
                                    FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                            bundle,
                                            it.fhirPath
                                    ),
                                    dateRange.startDate,
                                    dateRange.endDate
                            )
                    )
                }
                // The collection keeps the chart's id and category with the items in definition
                // order.
                lineChartItemCollectionList.add(
                        LineChartItemCollection(it.id, it.categoryId, lineChartItems)
                )
            }


            // Each day key is visited once here, so the append branch is reached only if the
            // caller passed in a map that already holds that day.
            if (lineChartItemCollectionsMapWithDate.containsKey(localDate)) {
                lineChartItemCollectionsMapWithDate[localDate]?.addAll(lineChartItemCollectionList)
            } else {
                lineChartItemCollectionsMapWithDate[localDate] = lineChartItemCollectionList
            }
        }
    }

    /**
     * Bar charts are computed over the merged bundle of all leaves for each day.
     */
    override suspend fun getBarChartData(organizationId: String, dateRange: DateRange, barChartDefinitionItems: List<BarChartDefinition>
                                         , fhirSearchList: List<String>): Map<String, List<BarChartItemDataCollection>> {
        val barChartItemCollectionMapWithDate: MutableMap<String, MutableList<BarChartItemDataCollection>> =
                mutableMapOf()
        val pairOfIdToChildrenAndBundle = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)

        val mapOfIdToBundle = pairOfIdToChildrenAndBundle.second

        val localeDateToBigBundle = convertToBigBundleWithDate(mapOfIdToBundle)

        processBundleForBarChart(localeDateToBigBundle, barChartDefinitionItems, barChartItemCollectionMapWithDate)
        return barChartItemCollectionMapWithDate
    }

    /**
     * Merges the leaf day bundles into one bundle per day across all organizations. The first leaf
     * to have a given day lends its own entry list to the merged bundle. Later leaves append to
     * that list, so that leaf's bundle grows too. Callers in this class do not read
     * mapOfIdToBundle afterwards.
     */
    private fun convertToBigBundleWithDate(mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>): Map<String, Bundle> {
        val localeDateToBigBundle = mutableMapOf<String, Bundle>()
        mapOfIdToBundle.forEach {
            val localDateToBundle = it.value
            localDateToBundle.forEach {
                if (localeDateToBigBundle.containsKey(it.key)) {
                    val tempBundle = localeDateToBigBundle[it.key];
                    tempBundle?.entry?.addAll(it.value.entry)
                } else {
                    val tempBundle = Bundle()
                    // The list is shared, not copied, unlike the merge in getOverallDataToCache,
                    // which copies it with toMutableList.
                    tempBundle.entry = it.value.entry
                    localeDateToBigBundle[it.key] = tempBundle
                }
            }
        }
        return localeDateToBigBundle
    }

    /**
     * For each day, builds one collection per bar chart definition, holding one category per bar
     * item and, inside each, one value per bar component.
     */
    private fun processBundleForBarChart(
            localeDateToBigBundle: Map<String, Bundle>,
            barChartDefinitionItems: List<BarChartDefinition>,
            barChartItemCollectionMapWithDate: MutableMap<String, MutableList<BarChartItemDataCollection>>,
    ) {
        localeDateToBigBundle.forEach {
            val localeDate = it.key
            val bundle = it.value

            val barChartItemCollectionList = arrayListOf<BarChartItemDataCollection>()
            // Definitions, items and components keep their given order, so the output nests the
            // same way as the definitions.
            for (barChartDefinitionItem in barChartDefinitionItems) {
                val listOfBarComponentCategory = arrayListOf<BarComponentCategory>()
                for (barChartItem in barChartDefinitionItem.barChartItemDefinitions) {

                    val listOfBarComponentData = arrayListOf<BarComponentData>()
                    // Each component's fhirPath is evaluated separately against the whole day
                    // bundle, so every component costs one evaluation.
                    barChartItem.barComponentList.forEach {
                        val value =
                                FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                        bundle,
                                        it.fhirPath
                                )
                        // The component data records the id of the bar item it belongs to next to
                        // its own id.
                        listOfBarComponentData.add(
                                BarComponentData(
                                        it.id, barChartItem.id, value
                                )
                        )
                    }
                    listOfBarComponentCategory.add(
                            BarComponentCategory(barChartItem.id, listOfBarComponentData)
                    )
                }
                barChartItemCollectionList.add(
                        BarChartItemDataCollection(
                                barChartDefinitionItem.id,
                                barChartDefinitionItem.categoryId,
                                listOfBarComponentCategory
                        )
                )
            }

            // Repeated day keys from the caller's map are appended to, not replaced.
            if (barChartItemCollectionMapWithDate.containsKey(localeDate)) {
                barChartItemCollectionMapWithDate[localeDate]?.addAll(barChartItemCollectionList)
            } else {
                barChartItemCollectionMapWithDate[localeDate] = barChartItemCollectionList
            }
        }
    }

    /**
     * Returns tabular values for each leaf organization and day. Unlike getOverallDataToCache, no
     * parent roll-up happens first, so only leaves appear.
     */
    override suspend fun getTabularData(
        organizationId: String,
        dateRange: DateRange,
        tabularItems: List<TabularItem>,
        fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>> {
        val tabularScoreCardItemMapWithDate: MutableMap<String, MutableList<ScoreCardItem>> =
            mutableMapOf()
        val pairOfIdToChildrenAndBundle = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)

        val mapOfIdToBundle = pairOfIdToChildrenAndBundle.second
        processBundleForTabular(mapOfIdToBundle, tabularItems, tabularScoreCardItemMapWithDate)
        return tabularScoreCardItemMapWithDate
    }

    /**
     * For every organization and day present in mapOfIdToBundle, evaluates each tabular item's
     * fhirPath against that bundle and appends one ScoreCardItem per item to the day's list.
     */
    private fun processBundleForTabular(
            mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>,
            tabularItems: List<TabularItem>,
            tabularScoreCardItemMapWithDate: MutableMap<String, MutableList<ScoreCardItem>>,
    ) {
        mapOfIdToBundle.forEach { (orgId, localDateToBundle) ->
            localDateToBundle.forEach { (localDate, bundle) ->
                val scoreCardItemList = arrayListOf<ScoreCardItem>()
                scoreCardItemList.addAll(
                        tabularItems.map {
                            ScoreCardItem(
                                    orgId,
                                    it.id,
                                    FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                            bundle,
                                            it.fhirPath
                                    )
                            )
                        }
                )
                // With two organizations and three items, each day's list ends with six rows,
                // three per organization, in map order.
                if (tabularScoreCardItemMapWithDate.containsKey(localDate)) {
                    tabularScoreCardItemMapWithDate.get(localDate)?.addAll(scoreCardItemList)
                } else {
                    tabularScoreCardItemMapWithDate[localDate] = scoreCardItemList
                }
            }
        }
    }

    /**
     * Builds one DateWiseMapData for every day from start to end inclusive. Each holds, per
     * service provider and per Location, a count of responses by category. Only
     * QuestionnaireResponses whose Encounter's service provider is organizationId itself are
     * searched; its descendants are not.
     */
    override suspend fun getMapData(organizationId: String, dateRange: DateRange): List<DateWiseMapData> {
        val antenatalEncounterTags = arrayListOf("anc-visit", "anc-registration")
        val laborDeliveryEncounterTags = arrayListOf("labour", "delivery")
        val postNatalEncounter = "post-natal"
        val tetanusVaccinationTag = "tetanus-diphtheria"
        val childBirthRegistrationTag = "childBirth-registration"
        val childImmunizationTag = "child-immunization"
        val familyPlanningTag = "family-planning"
        val childGrowthMonitoringTag = "child-growth-monitoring"
        val sotMeaslesTag = "sot-measles"


        // Both range ends must be ISO dates, or parse throws before any search is made.
        val dateStart: LocalDate = LocalDate.parse(dateRange.startDate, DateTimeFormatter.ISO_DATE)
        val dateEnd: LocalDate = LocalDate.parse(dateRange.endDate, DateTimeFormatter.ISO_DATE)
        val dateWiseMapDataArrayList: ArrayList<DateWiseMapData> = ArrayList();

        var finalClassificationLinkId = "finalClassification"
        var classificationLinkId = "classification"
        var finalClassificationSystem = "http://worldhealthorganization.github.io/smart-ot/FinalClassification"

        var tempDate: LocalDate = dateStart
        // A day with no responses still adds an entry with an empty map, so the result has one
        // element per day in the range.
        while (tempDate <= dateEnd) {
            // Caches Location positions per Encounter reference for this day only, so an Encounter
            // is read at most once per day.
            var encounterPositionData: HashMap<String, Map<String, PositionData>> = HashMap()
            var encounterServiceProviderMap: LinkedHashMap<String, String> = LinkedHashMap()
            // The search is filtered through the Encounter's service provider and date, and all
            // pages are gathered.
            var url = "QuestionnaireResponse?encounter.service-provider=$organizationId&encounter.date=$tempDate"
            val qrBundle = Bundle()

            fetchBundleBySearchUrl(qrBundle, url)

            var dateString = tempDate.toString()

            var dateWiseData: DateWiseMapData = DateWiseMapData(dateString, HashMap())

            for (qrEntry in qrBundle.entry) {
                var isEncounterClassificationPositive: Boolean = false
                var qrItem = qrEntry.resource as QuestionnaireResponse
                // Only the first meta tag is used to choose the category; a response with no tags
                // gives a null or empty code and falls through to the empty category.
                val encounterTag = qrItem.meta.tagFirstRep.code
                // For measles responses, the final classification answer is looked for at
                // investigationForm → classification → finalClassification. Only an answer coded
                // in the given system is considered, and a missing step at any level leaves the
                // response negative.
                if (encounterTag == sotMeaslesTag) {
                    val investigationForm =
                            qrItem.item?.find { it -> it.linkId == "investigationForm" }
                    val classificationItem =
                            investigationForm?.item?.find { it -> it.linkId == classificationLinkId }
                    val finalClassification =
                            classificationItem?.item?.find { it -> it.linkId == finalClassificationLinkId }
                    val finalClassificationAnswerCoding =
                            finalClassification?.answer?.find { it -> it.valueCoding?.system == finalClassificationSystem }?.valueCoding

                    if (finalClassificationAnswerCoding != null) {
                        val code = finalClassificationAnswerCoding.code
                        // Only the codes "1" and "2" mark the response as positive.
                        if (code.isNotEmpty() && (code == "1" || code == "2")) {
                            isEncounterClassificationPositive = true
                        }
                    }
                }
                // Checks run top to bottom and the first match wins. A measles tag yields
                // "sot-measles" when positive and "sot-measles-negative" otherwise, and any
                // unlisted tag yields an empty id that is skipped below.
                var encounterCategoryId: String = if (antenatalEncounterTags.contains(encounterTag)) {
                    "antenatal"
                } else if (laborDeliveryEncounterTags.contains(encounterTag)) {
                    "labour-and-delivery"
                } else if (postNatalEncounter == encounterTag) {
                    "postnatal"
                } else if (tetanusVaccinationTag == encounterTag) {
                    "tetanus-diphtheria"
                } else if (childBirthRegistrationTag == encounterTag) {
                    "birth-register"
                } else if (childImmunizationTag == encounterTag) {
                    "child-immunization"
                } else if (familyPlanningTag == encounterTag) {
                    "fp"
                } else if (childGrowthMonitoringTag == encounterTag) {
                    "child-growth-monitoring"
                } else if (isEncounterClassificationPositive && sotMeaslesTag == encounterTag) {
                    "sot-measles"
                } else if (sotMeaslesTag == encounterTag) {
                    "sot-measles-negative"
                } else
                    ""
                // The Encounter reference string is both the cache key and the id given to the
                // read.
                var encounterId = qrItem.encounter.reference.toString();
                // Reads happen only on the first response for an Encounter each day; later
                // responses for it reuse the cached positions and service provider.
                if (!encounterPositionData.containsKey(encounterId)) {
                    try {
                        val encounterItem =
                                fhirClient.read().resource(Encounter::class.java).withId(encounterId).execute()
                        // The service provider reference becomes the outer key in the day's map,
                        // so responses are counted under the Encounter's own provider.
                        val serviceProviderId = encounterItem.serviceProvider.reference
                        encounterServiceProviderMap[encounterId] = serviceProviderId
                        var positionData: LinkedHashMap<String, PositionData> = LinkedHashMap()
                        // Every Location on the Encounter is read, and only those with both
                        // latitude and longitude are kept.
                        encounterItem.location.forEach {
                            val locationId = it.location.reference.toString()
                            // A Location that no longer exists is left off the map; the
                            // Encounter's other locations are still counted.
                            val loc = try {
                                    fhirClient.read().resource(Location::class.java).withId(locationId).execute()
                            } catch (resourceNotFoundException: ResourceNotFoundException) {
                                return@forEach
                            }
                            val position = loc.position
                            // Latitude and longitude are BigDecimal in the FHIR model and are
                            // turned into Double here.
                            val lat = position?.latitude?.toDouble();
                            val lng = position?.longitude?.toDouble();
                            if (lat != null && lng != null) {
                                val pData = PositionData(lat, lng)
                                positionData[locationId] = pData
                            }
                        }

                        // An Encounter whose Locations all lack positions is cached with an empty
                        // map and adds no counts.
                        encounterPositionData[encounterId] = positionData

                    } catch (resourceNotFoundException: ResourceNotFoundException) {
                        // An Encounter that no longer exists skips this response entirely, and
                        // nothing is cached for it, so another response pointing at it will try
                        // the read again.
                        continue
                    }
                }
                // A copy is taken so that changes below do not alter the cached map.
                val positionData: MutableMap<String, PositionData> =
                        encounterPositionData[encounterId]?.toMutableMap()!!
                // The value was stored together with the position cache, so it is present for any
                // Encounter that reached this line.
                val serviceProviderId = encounterServiceProviderMap[encounterId].toString()
                // The first categorised response for a provider on a day sets every one of its
                // Locations to a count of 1 for that category. For example, a first anc-visit for
                // provider P at Location L gives P → {L: {antenatal: 1}}.
                if (!dateWiseData.dateResponse.containsKey(serviceProviderId) && encounterCategoryId.isNotEmpty()) {
                    val categoryResponse: HashMap<String, Int> = hashMapOf(encounterCategoryId to 1)
                    val positionDataWithCatResponse = positionData.mapValues {
                        PositionData(it.value.lat, it.value.lng, categoryResponse)
                    }.toMutableMap()
                    (dateWiseData.dateResponse as MutableMap)[serviceProviderId] = positionDataWithCatResponse
                } else {
                    // Responses with no category never add counts, whether or not their provider
                    // is already on the map.
                    if (encounterCategoryId.isEmpty()) {
                        continue
                    }
                    // From here on, the provider is already in the day's map, which is why the
                    // lookups below assert it is non-null.
                    positionData.forEach {
                        // A Location already counted for this provider gets its category count
                        // raised by one. A second anc-visit at L takes {antenatal: 1} to
                        // {antenatal: 2}, and a postnatal one adds {postnatal: 1} beside it.
                        if (dateWiseData.dateResponse[serviceProviderId]!!.containsKey(it.key)) {
                            val mutableCatResponse =
                                dateWiseData.dateResponse[serviceProviderId]!![it.key]!!.categoryResponse.toMutableMap()
                            // A category not yet seen at this Location starts at 1.
                            mutableCatResponse[encounterCategoryId] =
                                    mutableCatResponse.get(encounterCategoryId)?.plus(1) ?: 1
                            (dateWiseData.dateResponse[serviceProviderId])!![it.key] = PositionData(
                                it.value.lat,
                                it.value.lng,
                                mutableCatResponse
                            )
                        } else {
                            // A Location new to this provider on this day is added with a count of
                            // 1 for the current category.
                            var categoryResponse: HashMap<String, Int> = hashMapOf(encounterCategoryId to 1)
                            (dateWiseData.dateResponse[serviceProviderId])?.put(
                                it.key,
                                PositionData(it.value.lat, it.value.lng, categoryResponse)
                            )
                        }
                    }
                }
            }
            // The day's result is stored even when every response was skipped.
            dateWiseMapDataArrayList.add(dateWiseData)
            tempDate = tempDate.plusDays(1)
        }
        return dateWiseMapDataArrayList
    }

    /**
     * Returns score cards for every leaf and, after rolling up, for every ancestor that has data,
     * keyed by day.
     */
    override suspend fun getData(
        organizationId: String,
        dateRange: DateRange,
        indicatorItems: List<IndicatorItem>,
        fhirSearchList: List<String>
    ): Map<String, List<ScoreCardItem>> {
        val scoreCardItemMapWithDate: MutableMap<String, MutableList<ScoreCardItem>> =
            mutableMapOf()
        val pair = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)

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
     * First folds the leaf day bundles into their ancestors' bundles, then evaluates each
     * indicator against every organization's bundle for each day. mapOfIdToBundle is changed in
     * place, so callers that use it afterwards see the parent entries.
     */
    private fun processBundleForScoreCard(
            mapOfIdToChildren: LinkedHashMap<String, MutableList<String>>,
            organizationId: String,
            mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>,
            indicatorItems: List<IndicatorItem>,
            scoreCardItemMapWithDate: MutableMap<String, MutableList<ScoreCardItem>>,
    ) {
        // The root is always in mapOfIdToChildren because it is the first id visited; when it has
        // no children the roll-up does nothing.
        mapOfIdToChildren[organizationId]?.run {
            populateBundle(organizationId, this, mapOfIdToChildren, mapOfIdToBundle)
        }

        // Leaves come first in the map and parents follow in the order populateBundle created
        // them, so the rows of each day list follow that order.
        mapOfIdToBundle.forEach { (orgId, localDateToBundle) ->
            localDateToBundle.forEach { (localDate, bundle) ->

                val scoreCardItemList = arrayListOf<ScoreCardItem>()
                scoreCardItemList.addAll(
                        indicatorItems.map {
                            ScoreCardItem(
                                    orgId,
                                    it.id,
                                    FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                            bundle,
                                            it.fhirPath
                                    )
                            )
                        }
                )
                // Rows for several organizations on the same day go into one list under that day.
                if (scoreCardItemMapWithDate.containsKey(localDate)) {
                    scoreCardItemMapWithDate[localDate]?.addAll(scoreCardItemList)
                } else {
                    scoreCardItemMapWithDate[localDate] = scoreCardItemList
                }
            }
        }
    }

    /**
     * Pie charts are computed over the merged bundle of all leaves for each day and labelled with
     * the root organization id.
     */
    override suspend fun getPieChartData(
        organizationId: String,
        dateRange: DateRange,
        pieChartDefinition: List<PieChartDefinition>,
        fhirSearchList: List<String>
    ): Map<String, List<PieChartItemDataCollection>> {
        val pieChartItemMapWithDate: MutableMap<String, MutableList<PieChartItemDataCollection>> =
            mutableMapOf()
        val pairOfIdToChildrenAndBundle = getOrganizationIdToChildrenMap(organizationId, dateRange, fhirSearchList)

        val mapOfIdToBundle = pairOfIdToChildrenAndBundle.second

        val localeDateToBigBundle = convertToBigBundleWithDate(mapOfIdToBundle)

        processBundleForPieChart(localeDateToBigBundle, pieChartDefinition, organizationId, pieChartItemMapWithDate)
        return pieChartItemMapWithDate
    }

    /**
     * For each day, builds one collection per pie category, holding one item per slice with its
     * value from the slice's fhirPath.
     */
    private fun processBundleForPieChart(
            localeDateToBigBundle: Map<String, Bundle>,
            pieChartDefinition: List<PieChartDefinition>,
            organizationId: String,
            pieChartItemMapWithDate: MutableMap<String, MutableList<PieChartItemDataCollection>>,
    ) {
        localeDateToBigBundle.forEach {
            val localDate = it.key
            val bundle = it.value

            val categoryPieCharts = arrayListOf<PieChartItemDataCollection>()
            for (pieChartCategoryDefinitions in pieChartDefinition) {
                val pieChartList = arrayListOf<PieChartItem>()
                for (pieChartCategoryItems in pieChartCategoryDefinitions.item) {
                    // Apart from the evaluated value and the organization id, each item copies its
                    // fields straight from the slice definition.
                    val pieChartItem = PieChartItem(
                            pieChartCategoryItems.id,
                            organizationId,
                            pieChartCategoryItems.header,
                            pieChartCategoryItems.name,
                            FhirPathEvaluator.extractValueFromResourceAndFhirPathExpressionUsingReflection(
                                    bundle, pieChartCategoryItems.fhirPath
                            ),
                            pieChartCategoryItems.chartId,
                            pieChartCategoryItems.colorHex
                    )
                    pieChartList.add(pieChartItem)
                }
                categoryPieCharts.add(
                        PieChartItemDataCollection(
                                pieChartCategoryDefinitions.categoryId,
                                pieChartList
                        )
                )
            }

            // Each day key appears once in the merged map, so the append branch is reached only
            // for keys the caller already placed in pieChartItemMapWithDate.
            if (pieChartItemMapWithDate.containsKey(localDate)) {
                pieChartItemMapWithDate[localDate]?.addAll(categoryPieCharts)
            } else {
                pieChartItemMapWithDate[localDate] = categoryPieCharts
            }
        }
    }

    /**
     * Rolls each child's day bundles up into the organization id, going down first through any
     * child that has no bundles yet. For root R with children A and B, where A has leaves a1 and
     * a2 and B is a leaf, a1 and a2 are added into A, then A into R, then B into R.
     */
    private fun populateBundle(
            id: String,
            children: MutableList<String>,
            mapOfIdToChildren: LinkedHashMap<String, MutableList<String>>,
            mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>
    ) {
        // Children are taken in the order their ids are stored in mapOfIdToChildren.
        children.forEach {

            // A key in mapOfIdToBundle means the child is a leaf or has already been filled, so
            // its bundles can be added at once.
            if (mapOfIdToBundle.containsKey(it)) {
                addChildrenEntriesToParent(id, it, mapOfIdToBundle)

            } else {
                //Populate the child from its own children first
                mapOfIdToChildren[it]?.run {
                    // The child must be filled before it is added to the parent, otherwise its own
                    // descendants' entries would not reach the parent.
                    populateBundle(it, this, mapOfIdToChildren, mapOfIdToBundle)
                }
                // If the child's subtree had no Encounters, the child still has no key and adds
                // nothing.
                addChildrenEntriesToParent(id, it, mapOfIdToBundle)
            }
        }
    }

    /**
     * Adds one child's day entries into its parent's day bundles; populateBundle calls it once per
     * parent and child pair.
     */
    private fun addChildrenEntriesToParent(
            id: String,
            childId: String,
            mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>>
    ) {

        // A child with no bundle map contributes nothing. Each of its days is appended to the
        // parent's bundle of that day; the parent's map and that bundle are started when missing.
        mapOfIdToBundle[childId]?.run {
            this.forEach {
                val localeDate = it.key
                val childDayEntries = it.value.entry
                // If the child has days D1 with 3 entries and D2 with 1, and the parent already
                // holds D1 with 2, the parent ends with D1 at 5 and a new D2 at 1. The child's
                // bundles are left as they were.
                mapOfIdToBundle.getOrPut(id) { LinkedHashMap() }.getOrPut(localeDate) { Bundle() }.entry.addAll(childDayEntries)
            }

        }
    }

    /**
     * Starts the related-resource fetch for one Encounter entry in a new IO scope and returns at
     * once with its Deferred. The scope is not tied to the caller, so a failure comes out only
     * when the Deferred is awaited.
     */
    internal suspend fun getResourcesMappedBySingleEncounterAsync(bundleEntryComponent: Bundle.BundleEntryComponent): Deferred<Bundle> {
        val scopeDefault = CoroutineScope(Dispatchers.IO)
        return scopeDefault.async {
            // This instance is passed on so that getResourcesMappedBySingleEncounter can use this
            // class's client and fetch helpers.
            getResourcesMappedBySingleEncounter(
                    bundleEntryComponent,
                    this@ReportMetaDataGenImpl
            )
        }
    }

    /**
     * Builds a search URL from the resource type filter followed by the given id filter, then
     * gathers every page of that search into one bundle.
     */
    internal suspend fun fetchBundleByResourceAndIdFilter(resourceType: Enumerations.ResourceType, idFilter: Filter): Bundle {
        val resourceTypeFilter = ResourceTypeFilter(resourceType)
        val dataItemDefinition = DataItemDefinitionImpl(
                mutableListOf(
                        resourceTypeFilter,
                        idFilter
                )
        )
        val url = composeUrlByDataItemDefinition(dataItemDefinition)
        val responseBundle = Bundle()
        fetchBundleBySearchUrl(responseBundle, url)

        return responseBundle
    }

    /**
     * Every search filter in turn is appended after the identity filter, in list order, and
     * compose starts from an empty string.
     */
    internal fun composeUrlByDataItemDefinition(dataItemDefinition: DataItemDefinition): String {
        // The identity filter starts the chain, and each filter from fhirSearch is attached with
        // setNext.
        val filterCompose = FilterCompose(IdentityFilter())
        dataItemDefinition.fhirSearch.forEach {
            filterCompose.setNext(it)
        }
        return filterCompose.compose("")
    }

    /**
     * Appends every entry of the search at nextUrl and of all pages after it to bigBundle,
     * following next links one nested call per page. bigBundle is changed in place and nothing is
     * returned.
     */
    internal suspend fun fetchBundleBySearchUrl(bigBundle: Bundle, nextUrl: String) {
        val responseBundle: Bundle = (fhirClient as IGenericClient).search<IBaseBundle>().byUrl(nextUrl).execute() as Bundle
        bigBundle.entry.addAll(responseBundle.entry)
        // A reply without links, or whose links have no next, ends the paging.
        if (responseBundle.hasLink()) {
            if (responseBundle.link.containsNext()) {
                // The next page's URL comes from the reply itself, so later pages ignore the
                // original nextUrl.
                fetchBundleBySearchUrl(bigBundle, responseBundle.link.getNextUrl());
            }
        }
    }

    /**
     * Walks the hierarchy the same way as getOrganizationIdToChildrenMap, but returns only the
     * leaf day bundles. These hold the Encounters alone, with no related resources and no extra
     * search terms.
     */
    private suspend fun getOrganizationIdToEncounterMap(organizationId: String, dateRange: DateRange): LinkedHashMap<String, LinkedHashMap<String, Bundle>> {
        val organizationIdList = arrayListOf(organizationId);
        val organizationIdIterator = organizationIdList.listIterator()

        //mapOfIdToChildren would have keys in order of Parent to Child relation. Thus, it helps to create a hierarchy.
        var mapOfIdToChildren: LinkedHashMap<String, MutableList<String>> =
                LinkedHashMap<String, MutableList<String>>()
        val mapOfIdToBundle: LinkedHashMap<String, LinkedHashMap<String, Bundle>> =
                LinkedHashMap()
        while (organizationIdIterator.hasNext()) {

            val id = organizationIdIterator.next()
            val descendantIds = arrayListOf<String>()

            //get the list of Children for the given organization id (and for all the next level)
            getOrganizationsPartOf(
                    descendantIds,
                    "/Organization?partof=Organization/$id&_elements=id"
            )

            //populate the list iterator for returned ids
            //ABC -> [xyz, pqr, ghi] (ABC Parent of xyz, pqr and ghi)
            //DEF -> [t, u, v] (DEF Parent of t u v)
            // t -> [qw] (t Parent of qw)
            descendantIds.forEach {
                // add followed by previous makes the new child the next id visited, giving a
                // depth-first walk with siblings in reverse order.
                organizationIdIterator.add(it)
                organizationIdIterator.previous()
            }

            //update the map with key as return Parent Id and Value as list of Children
            //ABC -> [xyz, pqr, ghi]
            //DEF -> [t, u, v]
            //t -> [qw]
            mapOfIdToChildren[id] = descendantIds;

            if (descendantIds.isEmpty()) {
                // There is no child hence we are at leaf
                val currentBundle = LinkedHashMap<String, Bundle>()
                //Prepare bundle for this leaf node
                val encounterBigBundle: Bundle = Bundle()
                // The search takes both date bounds inclusively and applies no extra search
                // parameters.
                fetchBundleBySearchUrl(
                        encounterBigBundle,
                        "/Encounter?service-provider=$id&date=ge${dateRange.startDate}&date=le${dateRange.endDate}"
                )
                //from this big bundle, seggregate only Encounter on daily basis.

                //group by. This will group all Encounter by its period.start in one subgroup, etc.
                val encountersGroupByDate: Map<LocalDate, List<Bundle.BundleEntryComponent>> = encounterBigBundle.entry.groupBy { it ->
                    LocalDate.from(
                            (it.resource as Encounter).period.start.toInstant().atZone(
                                    ZoneId.systemDefault()
                            )
                    )
                }

                // Each day's Encounter group becomes that day's bundle directly, keyed by ISO day
                // string.
                encountersGroupByDate.forEach {
                    val temBundle = Bundle()
                    temBundle.entry = it.value
                    currentBundle[it.key.toString()] = temBundle
                }
                // A leaf with no Encounters in range is stored with an empty day map.
                mapOfIdToBundle[id] = currentBundle
            }
        }

        return mapOfIdToBundle
    }



}
