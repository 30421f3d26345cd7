/*
 * Checks the IR brand tables. BrandLists.brandNames and brandAliases, keyed by device type number,
 * must return the very arrays cached by the IrDeviceCatalog getters (assertSame). TV and projector
 * lists must differ, set-top box and air-conditioner lists must be cached apart, and unknown types
 * 4 and 12 give empty arrays.
 */
package com.ws.up.frame.devices.ir;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;

public class IrDeviceCatalogTest {

    @Test
    public void tvBrandsAreTheirOwnListNotTheProjectorBrands() {
        String[] tv = BrandLists.brandNames(1);
        String[] projector = BrandLists.brandNames(6);
        assertSame(IrDeviceCatalog.getTvBrands(), tv);
        assertSame(IrDeviceCatalog.getProjectorBrands(), projector);
        assertFalse(Arrays.equals(tv, projector));
        assertTrue(Arrays.asList(projector).contains("爱普生(Epson)"));
    }

    @Test
    public void setTopBoxAndAirconBrandsKeepSeparateCaches() {
        String[] stb = IrDeviceCatalog.getStbBrands();
        String[] brands4 = IrDeviceCatalog.getAcBrands();
        assertNotSame(stb, brands4);
        assertSame(stb, IrDeviceCatalog.getStbBrands());
        assertSame(brands4, IrDeviceCatalog.getAcBrands());
        assertEquals("烽火(beacon)", stb[0]);
        // The air-conditioner list has 131 entries with no null slot, even though brandNames(4)
        // below is empty.
        assertEquals(131, brands4.length);
        for (String name : brands4) assertNotNull(name);
    }

    @Test
    public void unknownTypesGiveEmptyLists() {
        assertEquals(0, BrandLists.brandNames(4).length);
        assertEquals(0, BrandLists.brandAliases(12).length);
        assertSame(IrDeviceCatalog.getAudioModels(), BrandLists.brandAliases(11));
    }
}
