/*
 * Checks the app's shared rules one at a time: lesson flags turned into star counts, number
 * formatting, help clips played in sequence, file lookup across storage volumes, the close dialog,
 * the reciter lists each mode offers, the user's own voice row and how a lesson page lays out its
 * ayat. Each test first runs the common preparation and then drives `Utills`, `Reciter` or a real
 * activity directly. Several tests set the static `G.MODE` or `G.currentUser` themselves, because
 * the results depend on those globals.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.PageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: progress counts, numbers, help voices, storage, the close dialog, reciters and lessons. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Gives the storage test real, empty folders that JUnit removes after each test, so lookups
     * never see files left behind by another run.
     */
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    /**
     * Runs before every test, so static state such as `G.preferences` starts from the same point
     * whatever ran earlier.
     */
    @Before
    public void start() {
        AppDriver.prepare();
    }

    @Test
    public void starsAndGemsCountOnlyTheUsersOwnLessonFlags() {
        // Flags are keyed by mode, user id and a six-digit sura-and-aya code. The user 8 flag and
        // the stored false value sit beside user 7's flags, so the expected pair must come from
        // user 7's true flags alone.
        G.preferences.edit()
                .putBoolean(G.RAVANKHANI + 7 + "001001", true).putBoolean(G.RAVANKHANI + 7 + "078004", true)
                .putBoolean(G.RAVANKHANI + 7 + "078005", true).putBoolean(G.RAVANKHANI + 8 + "079001", true)
                .putBoolean(G.RAVANKHANI + 7 + "114002", false).putBoolean(G.AZMOON_HEFZ + 7 + "114001", true)
                .putBoolean(G.HEFZ + 7 + "080001", true).commit();
        // The pair is read from the user passed in, here id 7, not from `G.currentUser`.
        assertArrayEquals(new int[]{2, 1}, Utills.calculateStarsOfUser(new User("", 7, 0)));
        assertEquals(73, Utills.calculateNumberOfStars());
    }

    @Test
    public void numbersShowInPersianAndFileNamesKeepLatinDigits() {
        // Only the digits become Persian; the words and spaces of the sentence stay as they are.
        assertEquals("آیه ۱۰۹ از ۲", Utills.ReplaceAdad("آیه 109 از 2"));
        // File names need three Latin digits: 7 is padded to "007", and 114, already three digits,
        // is returned unchanged.
        assertEquals("007", Utills.zerroPad3(7));
        assertEquals("114", Utills.zerroPad3(114));
        // Rounds half-up at the given number of decimals, so 2.46 becomes 2.5; the zero delta
        // requires an exact match.
        assertEquals(2.5, Utills.round(2.46, 1), 0);
    }

    @Test
    public void helpClipsPlayInTurnKeepTheCallersLastListenerAndStopTogether() {
        List<String> heard = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two real clips let the test see which one is playing at each moment.
        MediaPlayer first = MediaPlayer.create(activity, R.raw.d5), last = MediaPlayer.create(activity, R.raw.d6);
        // This listener is set before the array is handed over, so the test shows the sequencing
        // keeps the caller's own completion listener instead of replacing it.
        last.setOnCompletionListener(mp -> heard.add("last"));
        // Only the first clip starts; the second waits for the first to finish.
        Utills.playHelpVoice(activity, new MediaPlayer[]{first, last});
        assertTrue(first.isPlaying());
        assertFalse(last.isPlaying());
        // Idling for one clip length plus a margin is enough for the first clip to end and hand
        // over to the second.
        AppDriver.idle(AppDriver.CLIP_MS + 10);
        assertTrue(last.isPlaying());
        AppDriver.idle(AppDriver.CLIP_MS + 10);
        // After the second clip ends, the caller's listener has run exactly once.
        assertEquals(List.of("last"), heard);

        // The overload that takes raw resource ids builds its own players and queues them in
        // `G.help_queue`, with the playing clip at the head.
        Utills.playHelpVoice(activity, new int[]{R.raw.d7, R.raw.d8});
        MediaPlayer playing = G.help_queue.peek();
        assertEquals(2, G.help_queue.size());
        // Stopping must both empty the queue and stop the clip that was already playing.
        Utills.stopAllHelpVoices();
        assertTrue(G.help_queue.isEmpty());
        assertFalse(playing.isPlaying());
        // Idling afterwards proves that no completion callback from the stopped clip starts the
        // next one or refills the queue.
        AppDriver.idle(1000);
        assertTrue(G.help_queue.isEmpty());
    }

    @Test
    public void aFileIsFoundOnWhicheverVolumeHoldsIt() throws Exception {
        // Volume a is left empty and only b holds the file, so a lookup that stopped at the first
        // volume would fail.
        File a = folders.newFolder("a"), b = folders.newFolder("b");
        new File(b, "SmartQuranStudent/Reciter1").mkdirs();
        new File(b, "SmartQuranStudent/Reciter1/001001.mp3").createNewFile();
        String[] volumes = {a.getPath(), b.getPath()};
        // The result is the root of the volume that holds the relative folder plus file name, not
        // the full file path.
        assertEquals(b.getPath(), Utills.fileExist(volumes, "/SmartQuranStudent/Reciter1/", "001001.mp3"));
        // Returns null when no volume holds the file.
        assertNull(Utills.fileExist(volumes, "/SmartQuranStudent/Reciter1/", "001002.mp3"));
        assertTrue(Utills.checkWriteAbility(a.getPath()));
        // A path that does not exist reports as not writable rather than being created.
        assertFalse(Utills.checkWriteAbility(new File(a, "missing").getPath()));
    }

    /**
     * The dialog is built twice because the first answer dismisses it.
     */
    @Test
    public void theCloseDialogClosesOnlyOnYes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog ask = Utills.makeCloseDialog(activity);
        ask.show();
        // Answering no only dismisses the dialog; the activity stays open.
        AppDriver.button(ask, activity.getString(R.string.خیر)).performClick();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        ask = Utills.makeCloseDialog(activity);
        ask.show();
        // Only the confirming answer finishes the activity that owns the dialog.
        AppDriver.button(ask, activity.getString(R.string.بله)).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reduces a reciter list to its ids, so the expected lists below can be compared in order.
     */
    List<Integer> ids(List<Reciter> reciters) {
        List<Integer> ids = new ArrayList<>();
        for (Reciter r : reciters)
            ids.add(r.id);
        return ids;
    }

    @Test
    public void eachModeListsItsOwnRecitersAndTheUsersVoiceOnlyWhenAskedEachWithTheQualityItLoadsWith() {
        G.MODE = G.ROOKHANI;
        // The order is part of the rule: the settings test relies on id 36 being the second row in
        // this mode.
        assertEquals(List.of(1, 36, 101, 102, 103, 104, 105, 106), ids(Reciter.getRecitersList(false, false)));
        G.MODE = G.RAVANKHANI;
        // This mode drops 104 and 105 from the list above.
        assertEquals(List.of(1, 36, 101, 102, 103, 106), ids(Reciter.getRecitersList(false, false)));
        G.MODE = G.HEFZ;
        // This mode also drops id 1, so this list starts at 36.
        assertEquals(List.of(36, 101, 102, 103, 106), ids(Reciter.getRecitersList(false, false)));
        // With the second flag true, every ordinary reciter comes back whatever the mode, followed
        // by 202.
        assertEquals(List.of(1, 36, 101, 102, 103, 104, 105, 106, 202), ids(Reciter.getRecitersList(false, true)));
        G.MODE = G.AZMOON_HEFZ;
        // The no-argument form returns the longest list, the only one with 188, and it still ends
        // with 202.
        assertEquals(List.of(1, 36, 101, 102, 103, 104, 105, 106, 188, 202), ids(Reciter.getRecitersList()));
        // Loading by id builds the same reciter afresh; 202 reads from the "Tarjome/" folder, and
        // its download base ends with that folder name.
        Reciter tarjome = Reciter.Load(202);
        assertEquals("Tarjome/", tarjome.folder);
        assertEquals("http://audio.example/Tarjome/", tarjome.CurrentUrl);
        // Each listed row must carry the same bit-rate mode and size that a direct load gives, so
        // the list and the player agree on which file quality to fetch.
        for (Reciter listed : Reciter.getRecitersList()) {
            assertEquals(Reciter.Load(listed.id).BitRateMode, listed.BitRateMode);
            assertEquals(Reciter.Load(listed.id).CurrentSize, listed.CurrentSize);
        }
    }

    @Test
    public void theUsersVoiceRowTakesNameAndPhotoFromTheUsersSettings() throws Exception {
        G.currentUser = new User("", 1005, 0);
        // The voice row reads the name and photo file name stored under keys that end in the
        // current user's id.
        G.preferences.edit().putString("UserName1005", "فاطمه").putString("UserPhoto1005", "user1005").commit();
        // The photo is written as a PNG under the data folder, named after the stored photo value.
        new File(G.userPhotoPathInDataFolder).mkdirs();
        try (FileOutputStream out = new FileOutputStream(G.userPhotoPathInDataFolder + "/user1005.png")) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // `G.userVoiceID` stands for the current user's own recordings, stored in the "UserAudio/"
        // folder.
        Reciter voice = Reciter.Load(G.userVoiceID);
        assertEquals("فاطمه", voice.Name);
        assertEquals("UserAudio/", voice.folder);
        // A width of 30 proves the row loaded the user's 30 by 20 photo and not a default image.
        assertEquals(30, voice.bitmapImage.getWidth());
        G.currentUser = new User("", 1006, 0);
        // User 1006 has no stored photo, so the row falls back to an image 64 pixels wide.
        assertEquals(64, Reciter.Load(G.userVoiceID).bitmapImage.getWidth());
    }

    /**
     * Opens page 4 of sura 78 with aya -1 and checks which ayat the page shows and how their words
     * are split.
     */
    @Test
    public void aLessonShowsItsAyatEachWithItsTranslation() {
        AppDriver.addUser("بابک");
        G.MODE = G.ROOKHANI;
        // A pause mark that stands as a word of its own joins the word before it; one the app does not list stays apart.
        dbHelper.myDataBase.execSQL("update Quran set text = ? where Soore = 78 and AyeNumb = 22",
                new Object[]{"لله \u06d6 جزاء \u06e3 وفاقا حقا"});
        // The text of aya 22 is rewritten before the page opens, because the page reads the
        // database when it is created.
        PageActivity page = Robolectric.buildActivity(PageActivity.class,
                new Intent().putExtra("Page", 4).putExtra("Sure", 78).putExtra("Aye", -1)).setup().get();
        // Ayat 20 and 31 have no words on this page, so the page ends before and after them.
        assertTrue(AppDriver.words(page, 20).isEmpty());
        assertTrue(AppDriver.words(page, 31).isEmpty());
        // Each aya ends with its own number, in Persian digits inside brackets, as a separate
        // word.
        assertEquals("(۲۱)", AppDriver.words(page, 21).get(AppDriver.words(page, 21).size() - 1).getText().toString());
        List<String> aye22 = new ArrayList<>();
        for (TextView word : AppDriver.words(page, 22))
            aye22.add(word.getText().toString());
        // Traced on the text set above: U+06D6 joins "لله", while U+06E3 stays a word of its own;
        // the number word comes last.
        assertEquals(List.of("لله\u06d6", "جزاء", "\u06e3", "وفاقا", "حقا", "(۲۲)"), aye22);
        List<TextView> aye25 = AppDriver.words(page, 25);
        // Clicking the aya's last word, its number, shows that aya's translation.
        aye25.get(aye25.size() - 1).performClick();
        assertEquals("Except scalding water and [foul] purulence",
                ((TextView) page.findViewById(R.id.txtTarjome)).getText().toString());
        // The sura label is checked only for one word it must contain, not for its full text.
        assertTrue(((TextView) page.findViewById(R.id.txtSureLable)).getText().toString().contains("سوم"));
    }
}
