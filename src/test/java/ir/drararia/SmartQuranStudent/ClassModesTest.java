/*
 * Runs each class mode through its real screens with AppDriver. start adds one user, so flags and
 * recordings are keyed by id 1001, and the test writes recordings into that user's folder where
 * the device recorder would. Each test clicks the page's buttons, then checks word colours and
 * alphas, dialog texts, G.preferences flags and Utills.calculateStarsOfUser. The last two tests
 * open the page directly in memorising-test mode to check a playback error and what destroy
 * releases.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.PageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J9 (fluent reading), J10 (memorising) and J11 (memorising test), each on lesson 1 as the hallway opens it. */
@RunWith(RobolectricTestRunner.class)
public class ClassModesTest {
    @Rule
    public StandIn hosts = new StandIn();

    @Before
    public void start() {
        AppDriver.prepare();
        AppDriver.addUser("حسن");
    }

    File userFolder() {
        // The folder is named user1001_ followed by the user's name, and id 1001 is the one
        // AppDriver.addUser gives the first user.
        return new File(G.SDCARD_PATH + G.userAudioPath + "user1001_حسن");
    }

    /** What the device's recorder leaves behind. */
    void recorded(String name) throws IOException {
        // Three bytes are enough; the page only needs the file to exist.
        Files.write(new File(userFolder(), name).toPath(), new byte[]{1, 2, 3});
    }

    @Test
    public void fluentReadingRecordsEveryAyeThenEarnsAStarAndPlaysTheRecordings() throws IOException {
        // Enters in fluent-reading mode through the hallway's mode dialog.
        PageActivity page = AppDriver.enterClass(AppDriver.hallway(), R.id.imgRavankhaniBtn);
        // Before any recording, the star shows only a message and sets no flag.
        page.findViewById(R.id.imgStar).performClick();
        assertTrue(AppDriver.dialogText().contains(page.getString(R.string.ضبط_کامل_برای_فعالسازی_دکمه)));
        ShadowDialog.getLatestDialog().dismiss();

        // Sure 1 and aye n give the name 00100n.3gp, the same code zerroPad3 builds, so ayat 1 to
        // 6 count as recorded.
        for (int aye = 1; aye <= 6; aye++)
            recorded("00100" + aye + ".3gp");
        TextView word = AppDriver.words(page, 7).get(0);
        // A long press on aye 7's first word starts recording: that word turns RecordingTextColor
        // and play is disabled until the recording ends.
        word.performLongClick();
        assertEquals(G.RecordingTextColor, word.getCurrentTextColor());
        assertFalse(page.findViewById(R.id.imgPlay).isEnabled());
        AppDriver.waitUntil(() -> page.findViewById(R.id.imgPlay).isEnabled());
        // Aye 7's file is written only after the page enables play again.
        recorded("001007.3gp");
        // Tapping play ends recording, and every aye with a file, aye 2 as well as aye 7, shows
        // RecordedTextColor.
        page.findViewById(R.id.imgPlay).performClick();
        assertEquals(G.RecordedTextColor, word.getCurrentTextColor());
        assertEquals(G.RecordedTextColor, AppDriver.words(page, 2).get(0).getCurrentTextColor());

        // With every aye recorded, the star now asks for confirmation, and the Yes button earns
        // it.
        page.findViewById(R.id.imgStar).performClick();
        assertTrue(AppDriver.dialogText().contains(page.getString(R.string.کاملا_یاد_گرفته_ای)));
        AppDriver.button(ShadowDialog.getLatestDialog(), page.getString(R.string.بله)).performClick();
        // The same key that calculateStarsOfUser reads, so the user's star count becomes 1.
        assertTrue(G.preferences.getBoolean(G.RAVANKHANI + 1001 + "001001", false));
        assertEquals(R.drawable.class_btn_star_yellow, AppDriver.imageOf(page.findViewById(R.id.imgStar)));
        assertEquals(1, Utills.calculateStarsOfUser(G.currentUser)[0]);

        page.findViewById(R.id.imgPlay).performClick();
        // Playback goes through the user's recordings; waiting for aye 7's file shows that it
        // reached the last aye.
        DataSource last = DataSource.toDataSource(new File(userFolder(), "001007.3gp").getPath());
        AppDriver.waitUntil(() -> AppDriver.clips.contains(last));

        // The playing-mode button stores a per-user preference and shows the reciter panel.
        page.findViewById(R.id.imgPlayingMode).performClick();
        assertTrue(G.preferences.getBoolean("StudentAfterReciter1001", false));
        assertEquals(View.VISIBLE, page.findViewById(R.id.reciterRL).getVisibility());
    }

    @Test
    public void memorisingHidesTheTextAndATapCyclesAnAye() throws IOException {
        // Reciter audio for ayat 1 to 7 is served before the page asks for it.
        for (int aye = 1; aye <= 7; aye++)
            hosts.serve("Reciter101/00100" + aye + ".mp3");
        PageActivity page = AppDriver.enterClass(AppDriver.hallway(), R.id.imgHefzBtn);
        List<TextView> aye2 = AppDriver.words(page, 2);
        // The last view of an aye is its number, which stays visible while the words are hidden.
        TextView first = aye2.get(0), number = aye2.get(aye2.size() - 1);
        TextView second = aye2.get(1);
        assertEquals(0f, first.getAlpha(), 0);
        assertEquals(1f, number.getAlpha(), 0);
        // Aye 1 is shown from the start; later ayat begin hidden.
        assertEquals(1f, AppDriver.words(page, 1).get(0).getAlpha(), 0);

        // Each tap on a word moves a cycle: the first shows the earlier word and hides this one,
        // the second shows this one, and the third hides every word but the number again.
        second.performClick();
        assertEquals(1f, first.getAlpha(), 0);
        assertEquals(0f, second.getAlpha(), 0);
        second.performClick();
        assertEquals(1f, second.getAlpha(), 0);
        second.performClick();
        assertEquals(0f, first.getAlpha(), 0);
        assertEquals(0f, second.getAlpha(), 0);
        assertEquals(1f, number.getAlpha(), 0);

        // Show-all and clear act on every aye at once.
        page.findViewById(R.id.imgShowAyat).performClick();
        assertEquals(1f, second.getAlpha(), 0);
        page.findViewById(R.id.imgClearAyat).performClick();
        assertEquals(0f, second.getAlpha(), 0);

        // This toggle turns G.OddByReciter off and swaps the button's icon.
        page.findViewById(R.id.imgPlayingMode).performClick();
        assertFalse(G.OddByReciter);
        assertEquals(R.drawable.class_btn_odd, AppDriver.imageOf(page.findViewById(R.id.imgPlayingMode)));
        page.findViewById(R.id.imgSetting).performClick();
        // Cancelling the settings screen keeps the setting and the hidden state; the word is
        // looked up again in case the page rebuilt its rows.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(G.OddByReciter);
        second = AppDriver.words(page, 2).get(1);
        assertEquals(0f, second.getAlpha(), 0);

        View reciter = page.findViewById(R.id.reciterRL);
        StringBuilder turns = new StringBuilder();
        // Marks each clip R when the reciter panel carries GREEN_TAG and S otherwise, giving the
        // order of speakers.
        AppDriver.onClip = source -> turns.append("GREEN_TAG".equals(reciter.getTag()) ? "R" : "S");
        page.findViewById(R.id.imgPlay).performClick();
        // Playing on to aye 7 reveals the words of each aye played, aye 2 included.
        AppDriver.waitUntil(() -> AppDriver.words(page, 7).get(0).getAlpha() == 1f);
        assertEquals("the first turn, then the turns of ayat 1 to 6", "SSRSRSR", turns.toString());
        assertEquals(1f, AppDriver.words(page, 2).get(1).getAlpha(), 0);
    }

    @Test
    public void memorisingTestRecordsTheLessonAsksBeforeOverwritingAndEarnsAGem() throws IOException {
        // Memorising-test mode: play starts disabled and the text is hidden.
        PageActivity page = AppDriver.enterClass(AppDriver.hallway(), R.id.imgAzHefzBtn);
        View play = page.findViewById(R.id.imgPlay), record = page.findViewById(R.id.imgRecord);
        assertFalse(play.isEnabled());
        assertEquals(0f, AppDriver.words(page, 3).get(0).getAlpha(), 0);
        page.findViewById(R.id.imgStar).performClick();
        assertTrue(AppDriver.dialogText().contains(page.getString(R.string.ضبط_صدا_برای_فعالسازی_ستاره)));
        ShadowDialog.getLatestDialog().dismiss();

        // The first tap starts recording and disables record until the page enables it again.
        record.performClick();
        assertFalse(record.isEnabled());
        AppDriver.waitUntil(record::isEnabled);
        recorded("001001AH.3gp");
        // The next tap stops recording: play is enabled and the text is revealed.
        record.performClick();
        assertTrue(play.isEnabled());
        assertEquals(1f, AppDriver.words(page, 3).get(0).getAlpha(), 0);

        // With a recording already there, record first asks before overwriting, and No keeps the
        // file.
        record.performClick();
        Dialog overwrite = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.dialogText().contains(page.getString(R.string.حذف_قبلی_درصورت_ضبط_مجدد)));
        AppDriver.button(overwrite, page.getString(R.string.خیر)).performClick();
        assertTrue(new File(userFolder(), "001001AH.3gp").exists());

        page.findViewById(R.id.imgStar).performClick();
        AppDriver.button(ShadowDialog.getLatestDialog(), page.getString(R.string.بله)).performClick();
        // The gem key uses the AZMOON_HEFZ prefix, which calculateStarsOfUser counts at index 1.
        assertTrue(G.preferences.getBoolean(G.AZMOON_HEFZ + 1001 + "001001", false));
        assertEquals(R.drawable.class_btn_gem_purple, AppDriver.imageOf(page.findViewById(R.id.imgStar)));
        assertEquals(1, Utills.calculateStarsOfUser(G.currentUser)[1]);
    }

    /** The memorising test's lesson 1 with its recording, opened on its own so that the test can leave it. */
    ActivityController<PageActivity> lessonWithRecording() throws IOException {
        // The mode is set in G before the page is built, as the hallway's mode dialog would do.
        G.MODE = G.AZMOON_HEFZ;
        userFolder().mkdirs();
        recorded("001001AH.3gp");
        return Robolectric.buildActivity(PageActivity.class,
                new Intent().putExtra("Page", 1).putExtra("Sure", 1).putExtra("Aye", -1)).setup();
    }

    @Test
    public void aRecordingThatCannotBePlayedSaysSo() throws IOException {
        // Robolectric makes the player given this file throw, and the page shows the exception's
        // message as a toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(userFolder(), "001001AH.3gp").getPath()),
                new IOException("damaged"));
        lessonWithRecording().get().findViewById(R.id.imgPlay).performClick();
        AppDriver.waitUntil(() -> ShadowToast.showedToast("damaged"));
    }

    static long threadsRunning(String type) {
        // Counts threads whose current stack holds a frame of the given class, here the page's
        // progress-polling runnable.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(type))).count();
    }

    @Test
    public void leavingThePageReleasesItsPlayersAndEndsItsProgressPolling() throws IOException {
        // Players may be created on the page's worker thread while the test reads the list, so the
        // list must allow concurrent use.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<PageActivity> page = lessonWithRecording();
        String polling = page.get().prgSongLoadBarRunnable().getClass().getName();
        page.get().findViewById(R.id.imgPlay).performClick();
        // Prepared on the page's worker thread; it may have started and finished by the next look.
        DataSource recording = DataSource.toDataSource(new File(userFolder(), "001001AH.3gp").getPath());
        EnumSet<ShadowMediaPlayer.State> prepared = EnumSet.of(ShadowMediaPlayer.State.PREPARED,
                ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        // Waits until the recording's player has at least reached PREPARED.
        AppDriver.waitUntil(() -> players.stream().anyMatch(p -> recording.equals(shadowOf(p).getDataSource())
                && prepared.contains(shadowOf(p).getState())));
        // The number of polling threads before destroy is the baseline.
        long polls = threadsRunning(polling);
        page.pause().stop().destroy();
        // Every player the page created must end in the END state, which only release gives.
        for (MediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Destroying the page must end exactly one polling thread.
        AppDriver.waitUntil(() -> threadsRunning(polling) == polls - 1);
    }
}
