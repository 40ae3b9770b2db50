/*
 * Checks that MiitHelper passes an OAID to its callback only when given a supplier: true with none
 * passes nothing, while false with one passes its OAID.
 */
package com.zenvora.android1216.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MiitHelperTest {
    @Test
    public void oaidIsHandedOnOnlyWithASupplier() {
        final List<String> told = new ArrayList<>();
        MiitHelper helper = new MiitHelper(told::add);
        helper.OnSupport(true, null);
        assertEquals(0, told.size());
        helper.OnSupport(false, () -> "oaid-1");
        assertEquals("oaid-1", told.get(0));
    }
}
