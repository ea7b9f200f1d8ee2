/*
 * Drives the reciter download flow under Robolectric. Each test goes from the settings screen
 * through the reciter list to one reciter's sura list, then taps rows or the download-all icon. It
 * checks the dialog shown, the files written under G.SDCARD_PATH plus G.CHILDREN_SMARTQURAN_PATH,
 * and the file count each row reports. The hosts rule decides which audio paths answer, so a test
 * fixes how many ayes succeed before one fails. start resets the app and adds one user before
 * every test.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.RecitationActivity;
import ir.drararia.SmartQuranStudent.Activities.SettingActivity;
import ir.drararia.SmartQuranStudent.Activities.SureListDownloadActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** J14: downloading a reciter's suras, from the reciter list that the settings screen opens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Each test registers the paths that should answer with serve; the failure test relies on
     * unregistered paths failing.
     */
    @Rule
    public StandIn hosts = new StandIn();

    @Before
    public void start() {
        AppDriver.prepare();
        AppDriver.addUser("امیر");
    }

    /**
     * AppDriver.follow returns the activity the given one started. The count of 9 and the id 202
     * at index 8 guard the reciter fixture before the click. Row 0 downloads into the Reciter1
     * folder and row 1 into Reciter36, as the served paths show.
     */
    SureListDownloadActivity openReciter(int row) {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.imgVoice).performClick();
        RecitationActivity reciters = (RecitationActivity) AppDriver.follow(settings);
        ListView list = reciters.findViewById(R.id.lstvuRecitation);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(202, ((Reciter) list.getAdapter().getItem(8)).id);
        shadowOf(list).performItemClick(row);
        return (SureListDownloadActivity) AppDriver.follow(reciters);
    }

    /**
     * Passing no convertView makes the adapter build a fresh row, so each call reads the adapter's
     * current data after a download.
     */
    View row(SureListDownloadActivity screen, int position) {
        ListView list = screen.findViewById(R.id.p1lstvu);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aSuraDownloadsAyeByAyeAndTheListCountsTheFiles() throws Exception {
        // This yields 001001.mp3 to 001007.mp3, the seven ayes of sura 1; the "00100" prefix only
        // fits ayes 1 to 9.
        for (int aye = 1; aye <= 7; aye++)
            hosts.serve("Reciter1/00100" + aye + ".mp3");
        SureListDownloadActivity screen = openReciter(0);
        assertEquals(38, ((ListView) screen.findViewById(R.id.p1lstvu)).getAdapter().getCount());
        // A dash means no file of this sura is on disk yet.
        assertEquals("-", ((TextView) row(screen, 0).findViewById(R.id.rowsureTxtVuFile)).getText().toString());

        shadowOf((ListView) screen.findViewById(R.id.p1lstvu)).performItemClick(0);
        // The download finishes asynchronously, so the test polls until the دانلود_موفق text
        // appears.
        AppDriver.waitUntil(() -> AppDriver.dialogText().contains(screen.getString(R.string.دانلود_موفق)));
        assertEquals(7, new File(G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + "Reciter1").list().length);
        assertEquals("7", ((TextView) row(screen, 0).findViewById(R.id.rowsureTxtVuFile)).getText().toString());
        assertEquals(R.drawable.check, AppDriver.imageOf(row(screen, 0).findViewById(R.id.rowsureImgDownloadStat)));

        // Tapping a complete sura again reports تمام_فایل_ها_هست instead of fetching anything.
        shadowOf((ListView) screen.findViewById(R.id.p1lstvu)).performItemClick(0);
        assertTrue(AppDriver.dialogText().contains(screen.getString(R.string.تمام_فایل_ها_هست)));
        // This user has no premium, so row 4 and download-all both stop at the محدودیت_دانلود
        // message; the next test buys premium first to pass it.
        shadowOf((ListView) screen.findViewById(R.id.p1lstvu)).performItemClick(4);
        assertTrue(AppDriver.dialogText().contains(screen.getString(R.string.محدودیت_دانلود)));
        screen.findViewById(R.id.imgDownloadAll).performClick();
        assertTrue(AppDriver.dialogText().contains(screen.getString(R.string.محدودیت_دانلود)));

        // With no active network info the app finds no connection, and row 1 shows the internet
        // error instead of starting a download.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        shadowOf((ListView) screen.findViewById(R.id.p1lstvu)).performItemClick(1);
        assertTrue(AppDriver.dialogText().contains(screen.getString(R.string.خطای_اینترنت)));
    }

    @Test
    public void aFileThatFailsStopsTheDownloadOfEverySuraAndSaysSo() throws Exception {
        AppDriver.buyPremium();
        for (int aye = 1; aye <= 3; aye++)
            hosts.serve("Reciter1/00100" + aye + ".mp3");
        SureListDownloadActivity screen = openReciter(0);
        screen.findViewById(R.id.imgDownloadAll).performClick();
        // Only ayes 1 to 3 are served, so the fourth fetch fails and shows عدم_امکان_دانلود_فایل.
        AppDriver.waitUntil(() -> AppDriver.dialogText().contains(screen.getString(R.string.عدم_امکان_دانلود_فایل)));
        // The extra second lets any later sura start; the missing success text then shows the
        // failure halted the whole batch.
        AppDriver.idle(1000);
        assertFalse(AppDriver.dialogText().contains(screen.getString(R.string.دانلود_موفق)));
        // The three files fetched before the failure stay on disk, and the row counts them.
        assertEquals(3, new File(G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + "Reciter1").list().length);
        assertEquals("3", ((TextView) row(screen, 0).findViewById(R.id.rowsureTxtVuFile)).getText().toString());
    }

    @Test
    public void aCancelledDownloadStoresNothing() throws Exception {
        // serve returns the file behind the path; 3,000,000 zero bytes make the transfer long
        // enough to cancel partway.
        Files.write(hosts.serve("Reciter36/001001.mp3").toPath(), new byte[3_000_000]);
        SureListDownloadActivity screen = openReciter(1);
        shadowOf((ListView) screen.findViewById(R.id.p1lstvu)).performItemClick(0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waiting for progress above zero makes the cancel hit a download that is already running.
        AppDriver.waitUntil(() -> progress.getProgress() > 0);
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.waitUntil(() -> !progress.isShowing());
        AppDriver.idle(500);
        // Cancelling removes the partial file, so the row still shows a dash.
        assertFalse(new File(G.SDCARD_PATH + G.CHILDREN_SMARTQURAN_PATH + "Reciter36/001001.mp3").exists());
        assertEquals("-", ((TextView) row(screen, 0).findViewById(R.id.rowsureTxtVuFile)).getText().toString());
    }
}
