/*
 * Plays lessons in the reading class. The hosts rule serves recitation audio from a reciter folder
 * and translations from the Tarjome folder. AppDriver.enterClass opens a lesson page from the
 * hallway. AppDriver.clips records each data source handed to the player in order, so a test can
 * check both the play sequence and that each clip came from a stored file. Premium, play mode,
 * repeat and the current sura are set through AppDriver, G fields and G.preferences before or
 * while the page runs.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.MahsulatActivity;
import ir.drararia.SmartQuranStudent.Activities.PageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J8: the reading class, with the reciter audio served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReadingClassTest {
    /**
     * Serves the audio files each test registers; anything not registered fails to fetch.
     */
    @Rule
    public StandIn hosts = new StandIn();

    @Before
    public void start() {
        AppDriver.prepare();
        AppDriver.addUser("علی");
    }

    @Test
    public void playsTheLessonAyeByAyeFetchingEachFileThenTheTranslation() throws Exception {
        // Serves both the recitation and the translation of each of sura 1's seven ayes.
        for (int aye = 1; aye <= 7; aye++) {
            hosts.serve("Reciter101/00100" + aye + ".mp3");
            hosts.serve("Tarjome/00100" + aye + ".mp3");
        }
        PageActivity page = AppDriver.enterClass(AppDriver.hallway(), R.id.imgRookhaniBtn);
        LinearLayout content = page.findViewById(R.id.contentLayout);
        // The seven-aye lesson ends with the aye marker (۷).
        assertTrue(AppDriver.texts(content).contains("(۷)"));
        TextView translation = page.findViewById(R.id.txtTarjome);
        page.findViewById(R.id.imgPlay).performClick();
        // Playback runs asynchronously, so the test polls until the last translation clip has been
        // queued.
        AppDriver.waitUntil(() -> AppDriver.clips.contains(DataSource.toDataSource(stored("Tarjome", "001007.mp3").getPath())));
        List<DataSource> expected = new ArrayList<>();
        for (int aye = 1; aye <= 7; aye++) {
            expected.add(DataSource.toDataSource(stored("Reciter101", "00100" + aye + ".mp3").getPath()));
            expected.add(DataSource.toDataSource(stored("Tarjome", "00100" + aye + ".mp3").getPath()));
        }
        // The last 14 clips alternate recitation and translation for ayes 1 to 7, each from its
        // path on disk, so every file is downloaded before it plays.
        assertEquals(expected, AppDriver.clips.subList(AppDriver.clips.size() - 14, AppDriver.clips.size()));
        assertTrue(translation.getText().toString().startsWith("The path of those"));
        // Once playback ends, aye 7's first word keeps G.HighLightTextColor and aye 6 has gone
        // back to G.TextColor.
        assertEquals(G.HighLightTextColor, AppDriver.words(page, 7).get(0).getCurrentTextColor());
        assertEquals(G.TextColor, AppDriver.words(page, 6).get(0).getCurrentTextColor());
        assertEquals(View.VISIBLE, page.findViewById(R.id.translateScrolView).getVisibility());
        // Only the seven recitation files were stored in the reciter folder.
        assertEquals(7, stored("Reciter101", "").list().length);
    }

    /**
     * Builds the on-disk path where a downloaded clip lands; an empty name gives the folder
     * itself.
     */
    File stored(String folder, String name) {
        return new File(G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + folder, name);
    }

    @Test
    public void aFailedFetchLeavesNoFileAndSaysItCannotDownload() {
        // Nothing is served, so the first fetch fails.
        PageActivity page = AppDriver.enterClass(AppDriver.hallway(), R.id.imgRookhaniBtn);
        page.findViewById(R.id.imgPlay).performClick();
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.dialogText().contains(page.getString(R.string.امکان_دانلود_نیست)));
        assertEquals(0, stored("Reciter101", "").list().length);
        // After the failure the folder is empty and the play button shows its play icon again.
        assertEquals(R.drawable.class_btn_play, AppDriver.imageOf(page.findViewById(R.id.imgPlay)));
    }

    @Test
    public void lessonsPastTheFreeOnesAskForPremium() {
        // Sura 79's first lesson, page 6, needs premium, so play opens the premium dialog instead
        // of playing.
        G.preferences.edit().putString("currentSureNumb", "79").commit();
        PageActivity page = AppDriver.enterClass(AppDriver.hallway(), R.id.imgRookhaniBtn);
        assertEquals(6, page.getIntent().getIntExtra("Page", 0));
        page.findViewById(R.id.imgPlay).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        // The d32 clip is checked only after a short idle.
        AppDriver.idle(10);
        assertTrue(AppDriver.played(R.raw.d32));
        premium.findViewById(R.id.btnGoPurchace).performClick();
        assertEquals(MahsulatActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.imgPlay).performClick();
        // The demo choice opens page 1 and finishes the locked page.
        premium.findViewById(R.id.btnDemo).performClick();
        Intent demo = shadowOf(page).getNextStartedActivity();
        assertEquals(1, demo.getIntExtra("Page", 0));
        assertTrue(page.isFinishing());

        AppDriver.buyPremium();
        // Once premium is bought, reopening the same page plays at once: no new dialog is showing
        // and the button shows its stop icon.
        PageActivity paid = (PageActivity) AppDriver.start(page.getIntent());
        paid.findViewById(R.id.imgPlay).performClick();
        assertFalse(ShadowDialog.getLatestDialog() != premium && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.class_btn_stop, AppDriver.imageOf(paid.findViewById(R.id.imgPlay)));
    }

    @Test
    public void continuousPlayWithTheBismillahTurnsToTheNextLesson() throws Exception {
        // 001001.mp3 holds the bismillah played before sura 78. zerroPad3 pads the aye to three
        // digits, so aye 10 gives 078010.mp3.
        hosts.serve("Reciter101/001001.mp3");
        for (int aye = 1; aye <= 10; aye++)
            hosts.serve("Reciter101/078" + Utills.zerroPad3(aye) + ".mp3");
        G.preferences.edit().putString("currentSureNumb", "78").commit();
        PageActivity page = AppDriver.enterClass(AppDriver.hallway(), R.id.imgRookhaniBtn);
        TextView notice = page.findViewById(R.id.txtNotificationText);
        // Three taps cycle the mode to G.PlayModeID 0, and the notice ends with that mode's title.
        for (int i = 0; i < 3; i++)
            page.findViewById(R.id.imgTarjomeMode).performClick();
        assertEquals(0, G.PlayModeID);
        assertTrue(notice.getText().toString().endsWith(page.getResources().getStringArray(R.array.PlayModeTitles)[0]));
        // One tap on repeat sets G.repeat to 2 and shows the repeat-2 icon.
        page.findViewById(R.id.imgRepeat).performClick();
        assertEquals(2, G.repeat);
        assertEquals(R.drawable.class_btn_repeat_2, AppDriver.imageOf(page.findViewById(R.id.imgRepeat)));

        page.findViewById(R.id.imgPlay).performClick();
        // In this mode, the end of the lesson starts the next page itself, so the test polls for
        // that start.
        AppDriver.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("Page", 0));
        // The next lesson is page 3, opened with PlayLoad set so it keeps playing.
        assertTrue(next.getBooleanExtra("PlayLoad", false));
        int besm = AppDriver.clips.indexOf(DataSource.toDataSource(stored("Reciter101", "001001.mp3").getPath()));
        int first = AppDriver.clips.indexOf(DataSource.toDataSource(stored("Reciter101", "078001.mp3").getPath()));
        // The bismillah clip was played before the sura's first aye.
        assertTrue(besm >= 0 && besm < first);
        assertTrue(stored("Reciter101", "078010.mp3").exists());
    }

    @Test
    public void aLongPressPlaysToTheEndAndTheProstrationAyeOffersItsDhikr() throws Exception {
        // Premium first, so the second lesson of sura 96 is not locked.
        AppDriver.buyPremium();
        for (int aye = 18; aye <= 19; aye++) {
            hosts.serve("Reciter101/0960" + aye + ".mp3");
            hosts.serve("Tarjome/0960" + aye + ".mp3");
        }
        G.preferences.edit().putString("currentSureNumb", "96").commit();
        PageActivity first = AppDriver.enterClass(AppDriver.hallway(), R.id.imgRookhaniBtn);
        // The first lesson has no right arrow; the left arrow opens page 53, the second lesson.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.imgRightArrow).getVisibility());
        first.findViewById(R.id.imgLeftArrow).performClick();
        PageActivity page = (PageActivity) AppDriver.follow(first);
        assertEquals(53, page.getIntent().getIntExtra("Page", 0));
        assertTrue(((TextView) page.findViewById(R.id.txtSureLable)).getText().toString().contains("دوم"));

        // A long press on aye 18's second word plays from there to the end, so aye 18's recitation
        // and aye 19's translation are both played.
        AppDriver.words(page, 18).get(1).performLongClick();
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.dialogText().contains(page.getString(R.string.سجده_واجب_متن_دیالوگ)));
        assertTrue(AppDriver.clips.contains(DataSource.toDataSource(stored("Reciter101", "096018.mp3").getPath())));
        assertTrue(AppDriver.clips.contains(DataSource.toDataSource(stored("Tarjome", "096019.mp3").getPath())));
        // The prostration dialog's button plays the sejde raw clip.
        AppDriver.button(ShadowDialog.getLatestDialog(), page.getString(R.string.پخش_ذکر_سجده_واجب)).performClick();
        assertTrue(AppDriver.played(R.raw.sejde));
    }
}
