/*
 * Checks that PropertyUtils.getProperty reads a private field with no getter, gives null for an
 * unknown name or a null object, and returns the object itself for a null name.
 */
package com.zenvolor.dmn.formulae.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class PropertyUtilsTest {

    static class Account {
        private String owner = "Ada";
    }

    @Test
    void readingAPropertyInVersion3() {
        Account account = new Account();
        assertEquals("Ada", PropertyUtils.getProperty(account, "owner"));
        assertNull(PropertyUtils.getProperty(account, "missing"));
        assertNull(PropertyUtils.getProperty(null, "owner"));
        assertSame(account, PropertyUtils.getProperty(account, null));
    }
}
