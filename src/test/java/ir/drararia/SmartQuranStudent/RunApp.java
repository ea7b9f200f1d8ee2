/*
 * Drives the app the way its launcher would and saves a picture of each screen it reaches, so its
 * look can be inspected without a device. Control goes from the splash to the hallway, to the
 * new-user screen the hallway opens for a result, and back to the hallway once the result is
 * returned. Between steps, idle periods let delayed work such as sounds and posted layout run
 * before each picture is taken.
 */
package ir.drararia.SmartQuranStudent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import ir.drararia.SmartQuranStudent.Activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as its launcher does, with Robolectric as the host, and writes a PNG of every
 * screen it shows under target/screens: the splash, the hallway, the new-user screen it opens,
 * and the hallway again once a user is saved. Run: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws IOException {
        // The preparation must run before the splash is built, since the splash reads the app's
        // state while it is created.
        AppDriver.prepare();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        shot(splash, "1-splash");
        // Starts the activity the splash launched, which is the hallway.
        Activity hallway = AppDriver.follow(splash);
        // The long idle lets the hallway's delayed start-up work finish before the picture.
        AppDriver.idle(8000);
        shot(hallway, "2-hallway");
        // Peeking leaves the request in place, so the result can still be delivered back to the
        // hallway below.
        Activity addUser = AppDriver.start(org.robolectric.Shadows.shadowOf(hallway).peekNextStartedActivityForResult().intent);
        AppDriver.idle(1000);
        shot(addUser, "3-new-user");
        ((EditText) addUser.findViewById(R.id.edtUsername)).setText("سارا");
        addUser.findViewById(R.id.imgSave).performClick();
        // Delivers the new-user screen's result to the hallway, which then shows the saved user.
        AppDriver.returnResult(hallway, addUser);
        AppDriver.idle(8000);
        shot(hallway, "4-hallway-with-user");
    }

    /**
     * Draws the whole decor view, including the title and background, into a bitmap and writes it
     * as a PNG under target/screens.
     */
    static void shot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out measures 0, and Android refuses to create a 0-sized
        // bitmap, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates the output folder on first use; later calls leave it as it is.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
