/*
 * Walks every nested type of the generated R class by reflection and checks that each id the
 * packaged resources can resolve reports the same type and entry name as its R field. Dots in
 * entry names are mapped to underscores to match R field names.
 */
package com.android.wechat.redpacket.fafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The packaged resources carry R.java's ids: each resource that exists answers to R's own type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void packagedIdsMatchRJava() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int found = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                String name;
                try {
                    name = res.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    // An id the resources cannot resolve is skipped, not failed.
                    continue;
                }
                assertEquals(type.getSimpleName() + "/" + field.getName(),
                        res.getResourceTypeName(id) + "/" + name.replace('.', '_'));
                found++;
            }
        }
        // More than 50 ids must actually be compared, so a run where nearly every lookup fails
        // cannot pass.
        assertTrue(found > 50);
    }
}
