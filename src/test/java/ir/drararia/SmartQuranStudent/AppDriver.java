/*
 * Sets up Robolectric so the app's screens can be driven end to end. prepare resets shared static
 * state and installs a media provider that logs every clip; follow, start and enterClass then
 * build each activity from the intent that started it. Logged clips feed played and the tests'
 * onClip hooks. waitUntil alternates looper time with real sleeps so work on the app's own threads
 * can finish, and the dialog and view helpers read what the screens show.
 */
package ir.drararia.SmartQuranStudent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.AddUserActivity;
import ir.drararia.SmartQuranStudent.Activities.HallwayActivity;
import ir.drararia.SmartQuranStudent.Activities.PageActivity;
import ir.drararia.Purchase.PurchaseBazaarActivity;
import ir.drararia.SmartQuranStudent.Activities.MahsulatActivity;
import standin.StoreBilling;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Drives the app the way a device would: clips that decode, granted permissions, and each
 * activity that another one starts built from the intent it was started with.
 */
public final class AppDriver {
    /** How long every clip plays, in milliseconds. */
    public static final int CLIP_MS = 200;
    /** Every clip and file that a player was given, in order. */
    public static final List<DataSource> clips = new ArrayList<>();
    /** Told of each clip or file as a player is given it. */
    public static Consumer<DataSource> onClip = source -> { };

    /**
     * Only static helpers; no instances are made.
     */
    private AppDriver() {
    }

    /**
     * Clips play for CLIP_MS; the background tune plays for an hour, since Robolectric doubles a
     * looping clip's events on every turn. No user photo is left from an earlier test.
     */
    public static void prepare() {
        // DeleteRecursive also accepts a missing folder, so this is harmless on the first test.
        Utills.DeleteRecursive(new File(G.userPhotoPathInDataFolder));
        clips.clear();
        onClip = source -> { };
        // Static state would otherwise carry one test's clips, queued help players and background
        // player into the next.
        G.help_queue.clear();
        G.background_player = new MyMediaPlayer(new MediaPlayer(), 1);
        // Called for each data source a player is given: it logs the source, tells onClip, and
        // only then returns the duration the shadow will play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            clips.add(source);
            onClip.accept(source);
            return new ShadowMediaPlayer.MediaInfo(source.equals(clip(R.raw.background_sound)) ? 3_600_000 : CLIP_MS, 0);
        });
        // Granted up front so permission checks pass without a dialog appearing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public static DataSource clip(int rawId) {
        // Must equal the data source that Robolectric records for a raw-resource clip, since
        // prepare and played compare sources by equality.
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + rawId);
    }

    /** Whether players were given these clips, in this order, since prepare. */
    public static boolean played(int... rawIds) {
        int from = 0;
        for (int id : rawIds) {
            // Each id is searched only after the previous match. For clips [A, B, A, C] and ids
            // (A, C): A is found at 0, so from becomes 1; C is at 2 in the rest, so from becomes
            // 4.
            from = clips.subList(from, clips.size()).indexOf(clip(id)) + from + 1;
            // For the first id, a miss gives −1 + 0 + 1 = 0.
            if (from == 0)
                return false;
        }
        return true;
    }

    public static void idle(long millis) {
        // Advances the main looper's clock and runs every post falling due within it, such as fade
        // steps and delayed animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds and resumes the activity that from started last, or returns null when it started none. */
    public static Activity follow(Activity from) {
        // Peeked first, so a null leaves the recorded intents untouched.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null)
            return null;
        // Consumes the intent so the next follow sees the one after it.
        shadowOf(from).getNextStartedActivity();
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            // Needs an explicit intent; an unknown class fails the test.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, as a launch would.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the looper and the app's background threads run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Twenty seconds of real time before the wait gives up.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Advances looper time, then sleeps in real time so threads such as downloader's can
            // finish and post back.
            idle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Adds a user through the new-user screen, as the hallway opens it; the user becomes current. */
    public static User addUser(String name) {
        // Loaded from preferences as the app would be before the screen opens; with nothing stored
        // it starts at 1000, and ClassModesTest's first user has id 1001.
        G.lastUserIDAdded = G.preferences.getInt("lastUserIDAdded", 1000);
        Activity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edtUsername)).setText(name);
        // Saving is what makes the user current, so the reload uses G.currentUser's id.
        add.findViewById(R.id.imgSave).performClick();
        return User.loadUser(G.currentUser.id);
    }

    /** The hallway as the app opens it for the current user, once its entry animations are over. */
    public static ActivityController<HallwayActivity> hallway() {
        ActivityController<HallwayActivity> hallway = Robolectric.buildActivity(HallwayActivity.class).setup();
        // Six seconds of looper time let the entry animations and their delayed posts finish.
        idle(6000);
        return hallway;
    }

    /**
     * Enters the class from the hallway in the mode whose button is given, as a user does: the
     * mode dialog, the class screen, then the hallway stops and the lesson page opens.
     */
    public static PageActivity enterClass(ActivityController<HallwayActivity> hallway, int modeButton) {
        hallway.get().findViewById(R.id.BtnEnterClass).performClick();
        // The mode dialog is the latest one shown, and its mode button starts the class screen for
        // a result.
        ShadowDialog.getLatestDialog().findViewById(modeButton).performClick();
        Activity classActivity = start(shadowOf(hallway.get()).getNextStartedActivityForResult().intent);
        // Drops the hallway's next recorded started intent, so later checks of what it started do
        // not see it again.
        shadowOf(hallway.get()).getNextStartedActivity();
        // The hallway goes to the background, as it does when the lesson page covers it.
        hallway.pause().stop();
        // The class screen started the page; follow builds it from that intent.
        return (PageActivity) follow(classActivity);
    }

    /** The word views of an aye on a lesson page, in the order they were built (last row child first). */
    public static List<TextView> words(Activity page, int aye) {
        List<TextView> words = new ArrayList<>();
        ViewGroup content = page.findViewById(R.id.contentLayout);
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) content.getChildAt(i);
            for (int j = row.getChildCount() - 1; j >= 0; j--)
                if (((Matn) row.getChildAt(j).getTag()).AyeNumbe == aye)
                    words.add((TextView) row.getChildAt(j));
        }
        return words;
    }

    /** Makes the app premium the way a paid store purchase does, through the products screen. */
    public static void buyPremium() {
        // PurchaseStoreActivity's success path calls MahsulatActivity.updateUI, so the products
        // screen is built first.
        Robolectric.buildActivity(MahsulatActivity.class).setup();
        StoreBilling.setPaidForTest("بازار", true);
        // setup runs onCreate, which buys, sets the premium flag and finishes.
        Robolectric.buildActivity(PurchaseBazaarActivity.class).setup();
        // Reset afterwards so the paid state does not outlast this call.
        StoreBilling.setPaidForTest("بازار", false);
    }

    /** The drawable resource an ImageView shows. */
    public static int imageOf(View image) {
        // The resource id that Robolectric's shadow records for the drawable the view currently
        // shows.
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The button of a dialog made by Utills.ShowDialog that shows the given text. */
    public static View button(Dialog dialog, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matches any view whose text contains the given text, ignoring case, so the message can
        // match too; the loop keeps only a Button.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v instanceof android.widget.Button)
                return v;
        throw new AssertionError("no button " + text);
    }

    /** Every text the latest dialog shows. */
    public static String dialogText() {
        // Only the most recently shown dialog is read.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Every text shown under the view, joined with new lines. */
    public static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** Hands the result that child finished with back to parent, which started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        ShadowActivity shadowChild = shadowOf(child);
        // Takes the parent's next started-for-result intent and delivers the child's result code
        // and intent against it.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowChild.getResultCode(), shadowChild.getResultIntent());
    }
}
