/*
 * Checks that DmnHierarchyFormulae, reached through a DmnFormulae variable, treats codes
 * hierarchically in matches and in the list methods.
 */
package com.zenvolor.dmn.formulae.v2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DmnHierarchyFormulaeTest {

    @Test
    void hierarchyMatching() {
        DmnFormulae formulae = new DmnHierarchyFormulae();
        List<String> codes = Arrays.asList("4711.20", "4800.10");
        // A code matches a shorter leading code such as 4711 but not the reverse, and a null code
        // gives null.
        assertTrue(formulae.matches("4711.20", "4711"));
        assertFalse(formulae.matches("4711", "4711.20"));
        assertNull(formulae.matches(null, "4711"));
        // 4711.20 and 4800.10 cover 4711 and 48 and lie under 47 and 48, while 4800 rules out
        // notContainsAny.
        assertTrue(formulae.containsAll(codes, Arrays.asList("4711", "48")));
        assertTrue(formulae.containsOnly(codes, Arrays.asList("47", "48")));
        assertFalse(formulae.notContainsAny(codes, Arrays.asList("4800")));
        assertTrue(formulae.areElementsOf(Arrays.asList("4711.20"), Arrays.asList("4711")));
        assertFalse(formulae.elementOf(Arrays.asList("4711.20"), Arrays.asList("48")));
        assertTrue(formulae.equals(codes, Arrays.asList("47", "48")));
    }
}
