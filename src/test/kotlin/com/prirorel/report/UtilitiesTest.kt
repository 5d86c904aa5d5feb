/*
 * These tests check two helpers. formatFhirSearchString turns a search fragment string into
 * "&"-led form, and asStringValue renders FHIR data types as readable text.
 */
package com.prirorel.report

import com.prirorel.report.ui.utilities.asStringValue
import com.prirorel.report.ui.utilities.formatFhirSearchString
import java.math.BigDecimal
import org.hl7.fhir.r4.model.Address
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Coding
import org.hl7.fhir.r4.model.DateType
import org.hl7.fhir.r4.model.HumanName
import org.hl7.fhir.r4.model.Identifier
import org.hl7.fhir.r4.model.Quantity
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UtilitiesTest {
    @Test
    fun `search fragments are appended each behind an ampersand`() {
        // A missing leading "&" is added, and stray leading or trailing ones collapse to a single
        // lead.
        assertEquals("&_tag=anc-visit&code=B54", formatFhirSearchString("_tag=anc-visit&code=B54"))
        assertEquals("&_tag=anc-visit&code=B54", formatFhirSearchString("&_tag=anc-visit" + "&code=B54&"))
        // An empty fragment stays empty, so nothing is appended.
        assertEquals("", formatFhirSearchString(""))
    }

    @Test
    fun `complex values read as their readable parts`() {
        // Given names come before the family name.
        assertEquals("Amina Bello", HumanName().setFamily("Bello").addGiven("Amina").asStringValue())
        // Address parts are joined with ", ".
        assertEquals("12 Market Road, Kano, NG",
            Address().addLine("12 Market Road").setCity("Kano").setCountry("NG").asStringValue())
        // A CodeableConcept shows the coding's display. A bare Coding without a display falls back
        // to its code.
        assertEquals("Malaria", CodeableConcept().addCoding(Coding("http://x", "B54", "Malaria")).asStringValue())
        assertEquals("B54", Coding().setCode("B54").asStringValue())
        // A Quantity reads as its value, a space, then its unit.
        assertEquals("3.5 kg", Quantity().setValue(BigDecimal("3.5")).setUnit("kg").asStringValue())
        assertEquals("CARD-7", Identifier().setValue("CARD-7").asStringValue())
        assertEquals("2020-01-02", DateType("2020-01-02").asStringValue())
    }
}
