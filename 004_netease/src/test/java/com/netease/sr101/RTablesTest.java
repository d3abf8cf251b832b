/*
 * Walks, by reflection, each nested type class of three R classes and reads every public field as
 * a resource id. For each id it checks that the app's Resources give the nested class's simple
 * name as the type name and the field name as the entry name, and it counts the fields.
 */
package com.netease.sr101;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;

/** Every id the three given R classes hold names a resource of that type and name in the app. */
@RunWith(StandInRunner.class)
public class RTablesTest {
    @Test
    public void everyGivenIdResolvesToItsName() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        // The loop covers the app's R class, its startup R class and the SDK's R class.
        for (Class<?> r : new Class<?>[] {com.netease.sr101.R.class, com.netease.sr101Startup.R.class,
                com.netease.ntunisdk.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field f : type.getFields()) {
                    // The R fields are static, so the getInt call takes no instance.
                    int id = f.getInt(null);
                    // Names the field in any failure message, for example
                    // com.netease.sr101.R.drawable.icon.
                    String where = r.getName() + "." + type.getSimpleName() + "." + f.getName();
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    // R field names have the dots of resource names turned into underscores, so
                    // the entry name is changed the same way before the two are compared.
                    assertEquals(where, f.getName(), res.getResourceEntryName(id).replace('.', '_'));
                    count++;
                }
            }
        }
        // The fields visited must total 371, so a field added to or dropped from any of the three
        // classes fails the test.
        assertEquals(181 + 122 + 68, count);
    }
}
