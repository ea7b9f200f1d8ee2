/*
 * Checks the launcher screen. With the permissions granted, it loads fonts and the database,
 * prepares storage and moves on to the hallway. With the storage permission refused, or the
 * request cut off, it shows the access dialog and starts none of the app's screens, then closes
 * once that dialog is dismissed.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.HallwayActivity;
import ir.drararia.SmartQuranStudent.Activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J1: the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedPermissionsOpenTheHallwayWithFontsDatabasesAndStorage() {
        // This test prepares the app state before building the splash; the second test does not
        // call the preparation.
        AppDriver.prepare();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HallwayActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so Back from the hallway does not return to it.
        assertTrue(splash.isFinishing());
        assertNotNull(G.fontMoshaf);
        assertNotNull(G.ANegaar);
        // The database copy is checked through its sura table, which is expected to hold 38 rows.
        assertEquals(38, dbHelper.myDataBase.rawQuery("select * from soore", null).getCount());
        // A fresh start has no users yet.
        assertEquals(0, User.getUserCount());
        assertTrue(new File(G.SDCARD_PATH).isDirectory());
        // The storage folder must exist and accept writes before the hallway opens.
        assertTrue(Utills.checkWriteAbility(G.SDCARD_PATH));
    }

    @Test
    public void refusedStorageOrAnInterruptedRequestShowsTheAccessDialogAndGoesNoFurther() {
        // The first set denies only the first of four permissions (-1 is denied, 0 is granted);
        // the empty set is how Android reports a request that was interrupted.
        for (int[] results : new int[][]{{-1, 0, 0, 0}, {}}) {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            // Four permissions are asked for in a single request.
            assertEquals(4, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
            splash.onRequestPermissionsResult(1, new String[results.length], results);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(splash.getString(R.string.تایید_دسترسی)));
            // Any intent started here must have no component, so none of the app's own screens was
            // opened.
            for (Intent started = shadowOf(splash).getNextStartedActivity(); started != null;
                 started = shadowOf(splash).getNextStartedActivity())
                assertNull(started.getComponent());
            dialog.dismiss();
            // The short idle lets the dismiss listener run; it closes the splash.
            AppDriver.idle(100);
            assertTrue(splash.isFinishing());
        }
    }
}
