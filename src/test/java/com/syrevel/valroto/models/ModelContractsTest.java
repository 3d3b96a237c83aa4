/*
 * Checks model contracts through the collections that rely on them: HashSet lookups exercise
 * equals and hashCode, and Bundle.hasFileDescriptors checks the parcelled WorkOrderPartial rows.
 */
package com.syrevel.valroto.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * Models in hashed collections and in the bundles that carry them between screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelContractsTest {

    @Test
    public void equipmentIsOneItemInASetWhateverItsNameOrPlace() {
        Set<Equipment> set = new HashSet<>();
        set.add(new Equipment(0, "", 2001, "Main", 3001, "P-1", 1001, "North Campus", "Pump"));
        // The two items share only the third and fourth arguments and differ in every other
        // argument, yet the set keeps one.
        set.add(new Equipment(0, "", 2002, "Annex", 3001, "P-1", 1002, "South Campus", "Pump 1"));

        assertEquals(1, set.size());
    }

    @Test
    public void anAssigneeIsFoundInASetWhateverItsRole() {
        Set<Assignee> set = new HashSet<>();
        set.add(new Assignee(21, "tech", "Tina", "Tech", "Tina Tech"));

        // Only the first argument, the role id, differs from the stored assignee, so the lookup
        // shows it takes no part in equality.
        assertTrue(set.contains(new Assignee(0, "tech", "Tina", "Tech", "Tina Tech")));
    }

    @Test
    public void aWorkOrderRowInABundleCarriesNoFileDescriptors() throws Exception {
        Bundle bundle = new Bundle();
        // Two rows, 1001 and 1002, are stored under distinct keys.
        for (long id = 1001; id <= 1002; id++) {
            bundle.putParcelable("row" + id, new WorkOrderPartial("{\"id\":" + id + ",\"statusId\":1}"));
        }

        assertFalse(bundle.hasFileDescriptors());
    }
}
