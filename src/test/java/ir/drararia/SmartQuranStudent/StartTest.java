package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;



import ir.drararia.SmartQuranStudent.Activities.HallwayActivity;
import ir.drararia.SmartQuranStudent.Activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashWithPermissionsOpensHallway() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HallwayActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(dbHelper.myDataBase);
        assertNotNull(G.fontMoshaf);
        System.out.println("SDCARD " + G.SDCARD_PATH);
    }
}
