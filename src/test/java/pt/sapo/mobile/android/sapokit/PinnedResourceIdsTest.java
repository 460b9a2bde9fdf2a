/*
 * Reflects over the nested classes of the R class in each listed kit package, skipping styleable.
 * Every static int field has its value looked up in the application's Resources, and the entry
 * name must equal the field name and the type name must equal the nested class's simple name. A
 * running count makes sure the loops actually checked something.
 */
package pt.sapo.mobile.android.sapokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kit's hand-written R classes carry fixed ids: each must name, in the running app, the
 * resource of the same name and type.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    /**
     * Each name is loaded as a class at run time, so a package without an R class fails the test
     * with ClassNotFoundException.
     */
    private static final String[] KIT_R_PACKAGES = {"about", "mediaplayer", "network", "parse", "splash", "ui"};

    @Test
    public void everyPinnedIdNamesItsResource() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (String kitPackage : KIT_R_PACKAGES) {
            for (Class<?> type : Class.forName("pt.sapo.mobile.android.sapokit." + kitPackage + ".R").getClasses()) {
                // styleable's int fields are indices into attribute arrays, not resource ids, so
                // looking them up would be meaningless.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                        // getInt(null) works only because the filter above admits static fields
                        // alone.
                        int id = field.getInt(null);
                        // Failure message naming the field, in the form about.R.string.<field>.
                        String where = kitPackage + ".R." + type.getSimpleName() + "." + field.getName();
                        // getResourceEntryName throws Resources.NotFoundException for an id the
                        // application does not have, which also fails the test.
                        assertEquals(where, field.getName(), resources.getResourceEntryName(id));
                        assertEquals(where, type.getSimpleName(), resources.getResourceTypeName(id));
                        checked++;
                    }
                }
            }
        }
        // Requiring more than 150 checks keeps the test from passing when the reflection finds few
        // or no fields.
        assertTrue(checked > 150);
    }
}
