/*
 * Checks that the hosted app's generated R and BuildConfig classes match its resources and
 * application info. Both tests load those classes by reflection under the package name the context
 * reports, so the same tests work for whichever app the run configures.
 */
package zendeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import java.io.InputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks one app package in the host: each surefire execution points Robolectric at one app
 * (src/test/APP/com/android/tools/test_config.properties), and this class reads that app's
 * generated R and BuildConfig through the package name the host reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPackageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Nested R classes are passed in binary form, such as "R$raw", because Class.forName needs '$'
     * rather than '.'.
     */
    private Class<?> appClass(String name) throws ClassNotFoundException {
        return Class.forName(context.getPackageName() + "." + name);
    }

    private int id(String type, String name) throws Exception {
        // R fields are static, so they are read with a null instance.
        return appClass("R$" + type).getField(name).getInt(null);
    }

    @Test
    public void everyIdResolvesToTheResourceItNames() throws Exception {
        Resources resources = context.getResources();
        // Ends as one more than the highest raw id, an id the test expects no resource to hold; it
        // stays 0 if R$raw has no fields.
        int pastRaw = 0;
        for (String type : new String[] {"raw", "string", "style", "xml"}) {
            for (Field field : appClass("R$" + type).getFields()) {
                int id = field.getInt(null);
                assertEquals(type, resources.getResourceTypeName(id));
                assertEquals(field.getName(), resources.getResourceEntryName(id));
                if (type.equals("raw")) {
                    pastRaw = Math.max(pastRaw, id + 1);
                }
            }
        }
        try (InputStream in = resources.openRawResource(id("raw", "piano_1"))) {
            // The piano_1 raw resource must be empty, so the first read returns end of stream.
            assertEquals(-1, in.read());
        }
        ApplicationInfo info = context.getApplicationInfo();
        String label = context.getString(id("string", "app_name"));
        assertEquals(System.getProperty("app.label"), label);
        assertEquals(label, info.loadLabel(context.getPackageManager()).toString());
        assertEquals(id("style", "AppTheme"), info.theme);
        // Copied into a local because the lambda needs an effectively final variable, and pastRaw
        // is reassigned in the loop.
        int missing = pastRaw;
        assertThrows(Resources.NotFoundException.class, () -> resources.getResourceName(missing));
    }

    @Test
    public void debuggableFollowsBuildConfig() throws Exception {
        boolean debug = appClass("BuildConfig").getField("DEBUG").getBoolean(null);
        assertEquals(debug, (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
