/*
 * Appends an encounter's entry to the birth-register bundle, runs it through
 * updatePatientResourcesInBundle, adds the mother entry if set and the createResourceWiseBundle
 * entries, then stores what removeDuplicatePatients returns under that category.
 */
package com.prirorel.report

import com.prirorel.report.ReportGeneratorContextImpl.Companion.BIRTH_REGISTER_CATEGORY
import com.prirorel.report.ReportGeneratorContextImpl.Companion.CHILDBIRTH_REGISTRATION
import kotlin.jvm.internal.Ref
import org.hl7.fhir.r4.model.Bundle

internal suspend fun ReportGeneratorContextImpl.addBirthRegisterEncounterBundle(
    categoryWiseBundle: MutableMap<String, Bundle>,
    bundleEntryComponent: Bundle.BundleEntryComponent,
    patientId: String,
    motherPatient: Ref.ObjectRef<Bundle.BundleEntryComponent?>,
    encounterId: String,
    encounterDate: String,
) {
    // An absent category yields a new Bundle kept outside the map until the final assignment
    // stores it.
    var childBirthRegistrationBundle = categoryWiseBundle.getOrDefault(BIRTH_REGISTER_CATEGORY, Bundle())
    childBirthRegistrationBundle.entry.add(bundleEntryComponent)

    childBirthRegistrationBundle = updatePatientResourcesInBundle(
        childBirthRegistrationBundle,
        patientId
    )
    // The mother entry is read from the shared reference; when it is null nothing is added.
    if (motherPatient.element != null) {
        childBirthRegistrationBundle.entry.add(motherPatient.element)
    }

    val groupedBundles = createResourceWiseBundle(
        CHILDBIRTH_REGISTRATION,
        encounterId,
        patientId,
        encounterDate
    )

    childBirthRegistrationBundle.entry.addAll(groupedBundles.entry)
    categoryWiseBundle[BIRTH_REGISTER_CATEGORY] =
        removeDuplicatePatients(childBirthRegistrationBundle)
}
