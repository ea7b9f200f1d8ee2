package ir.drararia.SmartQuranStudent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Drives the app the way a device would: clips that decode, granted permissions, and each
 * activity that another one starts built from the intent it was started with.
 */
public final class AppDriver {
    /** How long every clip plays, in milliseconds. */
    public static final int CLIP_MS = 200;

    private AppDriver() {
    }

    /**
     * Clips play for CLIP_MS; the background tune plays for an hour, since Robolectric doubles a
     * looping clip's events on every turn.
     */
    public static void prepare() {
        DataSource background = DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.background_sound);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(background) ? 3_600_000 : CLIP_MS, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds and resumes the activity that from started last, or returns null when it started none. */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null)
            return null;
        shadowOf(from).getNextStartedActivity();
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result that child finished with back to parent, which started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        ShadowActivity shadowChild = shadowOf(child);
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowChild.getResultCode(), shadowChild.getResultIntent());
    }
}
