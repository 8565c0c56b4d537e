/*
 * Checks that the v3 DmnHierarchyFormulae matches codes by hierarchy, gives null for a null
 * pattern, uses the same rule in containsAll, and still sums numbers.
 */
package com.zenvolor.dmn.formulae.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DmnHierarchyFormulaeTest {

    @Test
    void hierarchyMatchingInVersion3() {
        DmnHierarchyFormulae formulae = new DmnHierarchyFormulae();
        assertTrue(formulae.matches("4711.20", "4711"));
        assertFalse(formulae.matches("4800", "4711"));
        assertNull(formulae.matches("4711", null));
        // 48 is covered by 4800.10, so containsAll holds though 4711.20 matches nothing listed.
        assertTrue(formulae.containsAll(Arrays.asList("4711.20", "4800.10"), Arrays.asList("48")));
        assertEquals(new BigDecimal("3"), formulae.sum(Arrays.asList(BigDecimal.ONE, new BigDecimal("2"))));
    }
}
