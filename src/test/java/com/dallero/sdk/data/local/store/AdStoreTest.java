/*
 * Checks that AdStore's unit repository keeps only the units from the latest saveUnits call,
 * replacing them rather than merging, and that a repository taken before store.close() still
 * answers lookups.
 */
package com.dallero.sdk.data.local.store;

import static org.junit.Assert.*;

import com.dallero.sdk.data.local.store.repository.AdUnitRepository;
import com.dallero.sdk.data.model.AdUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdStoreTest {
    private final AdStore store = AdStore.create(RuntimeEnvironment.getApplication());

    @Test
    public void unitsAreThoseOfTheLatestConfig() {
        AdUnitRepository units = store.getAdUnitRepository();
        units.saveUnits(Arrays.asList(new AdUnit("u1", true), new AdUnit("u2", false)));
        assertTrue(units.findAdUnit("u1").isRewarded());
        assertFalse(units.findAdUnit("u2").isRewarded());
        // The second save drops u1 and turns u2 into a rewarded unit.
        units.saveUnits(Collections.singletonList(new AdUnit("u2", true)));
        assertNull(units.findAdUnit("u1"));
        assertTrue(units.findAdUnit("u2").isRewarded());
        store.close();
        assertNotNull(units.findAdUnit("u2"));
    }
}
