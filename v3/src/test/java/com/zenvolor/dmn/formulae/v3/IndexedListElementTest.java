/*
 * Checks that zip can fill a subclass of IndexedListElement, setting the inherited index from an
 * internalRange column alongside the class's own product property.
 */
package com.zenvolor.dmn.formulae.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class IndexedListElementTest {

    public static class Line extends IndexedListElement {
        String product;

        public void setProduct(String product) {
            this.product = product;
        }
    }

    @Test
    void indexedListElements() {
        DmnHierarchyFormulae formulae = new DmnHierarchyFormulae();
        // internalRange(2) gives 0 and 1, so each row's index, read back through getIndex, equals
        // its position in the result.
        List<Line> lines = formulae.zip(Arrays.asList("index", "product"),
                Arrays.asList(formulae.internalRange(new BigDecimal("2")), Arrays.asList("tea", "milk")), Line.class);
        assertEquals(2, lines.size());
        assertEquals(Integer.valueOf(0), lines.get(0).getIndex());
        assertEquals("tea", lines.get(0).product);
        assertEquals(Integer.valueOf(1), lines.get(1).getIndex());
        assertEquals("milk", lines.get(1).product);
    }
}
