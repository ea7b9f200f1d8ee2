/*
 * Checks the settings paths: the settings, student and reciter buttons inside a lesson page, and
 * each control of the settings screen. Every test starts with one prepared user, "زهرا", whose id
 * 1001 appears in every preference key checked. Screens are opened by clicking, then reading the
 * intent the activity started and starting it through `AppDriver`; results are fed back through
 * Robolectric's shadows, so each screen's reaction to a returned result can be checked.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import ir.drararia.SmartQuranStudent.Activities.HallwayActivity;
import ir.drararia.SmartQuranStudent.Activities.PageActivity;
import ir.drararia.SmartQuranStudent.Activities.RecitationActivity;
import ir.drararia.SmartQuranStudent.Activities.SettingActivity;
import ir.drararia.SmartQuranStudent.Activities.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J12 (settings, reciter and student panel from the class) and J13 (the settings screen). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void start() {
        AppDriver.prepare();
        AppDriver.addUser("زهرا");
    }

    @Test
    public void fromTheClassSettingsRebuildThePageAndAnotherReciterRestartsIt() {
        // Gives user 1001 one finished lesson flag, which the student panel below reports as one
        // star.
        G.preferences.edit().putBoolean(G.RAVANKHANI + 1001 + "001001", true).commit();
        PageActivity page = AppDriver.enterClass(AppDriver.hallway(), R.id.imgRookhaniBtn);
        page.findViewById(R.id.imgSetting).performClick();
        // The settings screen is opened for a result; the page rebuilds itself when that result
        // comes back.
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The font size is changed behind the settings screen, so the returned result is all that
        // makes the page pick it up.
        G.preferences.edit().putString("font1001", "20").commit();
        shadowOf(page).receiveResult(settings, Activity.RESULT_OK, null);
        TextView word = AppDriver.words(page, 2).get(0);
        // A stored font of "20" is expected to render at 30 sp, so the page does not use the
        // stored number as the size unchanged.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, page.getResources().getDisplayMetrics()),
                word.getTextSize(), 0.01);

        page.findViewById(R.id.imgStudent).performClick();
        Activity info = AppDriver.follow(page);
        assertTrue(info instanceof UserInfoActivity);
        assertEquals("زهرا", ((TextView) info.findViewById(R.id.txtUsername)).getText().toString());
        // The recitation star line ends with the Persian digit one and its unit word, while the
        // memorisation line says that section is not started yet.
        assertTrue(((TextView) info.findViewById(R.id.txtStarRookhani)).getText().toString().endsWith("۱ " + info.getString(R.string.عدد)));
        assertTrue(((TextView) info.findViewById(R.id.txtStarHefz)).getText().toString().endsWith(info.getString(R.string.شروع_نکرده_ای)));

        page.findViewById(R.id.reciterRL).performClick();
        Intent reciters = shadowOf(page).getNextStartedActivityForResult().intent;
        // Robolectric also records a result-bound start in the plain list of started activities;
        // reading it here keeps later reads of that list from returning this intent.
        shadowOf(page).getNextStartedActivity();
        RecitationActivity list = (RecitationActivity) AppDriver.start(reciters);
        ListView rows = list.findViewById(R.id.lstvuRecitation);
        // Eight rows match this mode's reciter list, with id 36 in the second row.
        assertEquals(8, rows.getAdapter().getCount());
        int row36 = 1;
        assertEquals(36, ((Reciter) rows.getAdapter().getItem(row36)).id);
        shadowOf(rows).performItemClick(row36);
        // Choosing a row saves the reciter under the user's id plus the mode, then closes the
        // list.
        assertEquals(36, G.preferences.getInt("RecitationID1001" + G.ROOKHANI, 0));
        assertTrue(list.isFinishing());
        // The result comes back as cancelled, yet the page still starts a fresh copy of itself
        // with the new reciter and finishes the old one.
        shadowOf(page).receiveResult(reciters, Activity.RESULT_CANCELED, null);
        PageActivity restarted = (PageActivity) AppDriver.follow(page);
        assertEquals("قاری ۳۶", ((TextView) restarted.findViewById(R.id.txtReciterName)).getText().toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void settingsChangeFontsColoursHelpVoiceAndOpenTheDownloads() {
        HallwayActivity hallway = AppDriver.hallway().get();
        hallway.findViewById(R.id.imgSetting).performClick();
        SettingActivity settings = (SettingActivity) AppDriver.start(shadowOf(hallway).getNextStartedActivityForResult().intent);
        // Clears the duplicate record of the settings start, for the same reason as in the first
        // test.
        shadowOf(hallway).getNextStartedActivity();

        settings.findViewById(R.id.imgBtnHelp).performClick();
        // Turning help off is stored at once, and the button switches to its disabled image.
        assertFalse(G.preferences.getBoolean("playHelp1001", true));
        assertEquals(R.drawable.setting_btn_help_dis, AppDriver.imageOf(settings.findViewById(R.id.imgBtnHelp)));
        // Help and background voice are separate settings: the background player keeps playing
        // after help is turned off.
        assertTrue(G.background_player.player.isPlaying());
        settings.findViewById(R.id.imgBtnVoice).performClick();
        assertFalse(G.preferences.getBoolean("playVoice1001", true));
        // The voice button stops or restarts the background player straight away, as well as
        // storing the choice.
        assertFalse(G.background_player.player.isPlaying());
        settings.findViewById(R.id.imgBtnVoice).performClick();
        assertTrue(G.background_player.player.isPlaying());

        settings.findViewById(R.id.imgQuran).performClick();
        Dialog quran = ShadowDialog.getLatestDialog();
        ((Spinner) quran.findViewById(R.id.spinFontName)).setSelection(3);
        // A spinner delivers its selection through a posted message, so the test idles before
        // reading the stored font id.
        AppDriver.idle(10);
        assertEquals(3, G.preferences.getInt("fontID1001", 0));
        ((SeekBar) quran.findViewById(R.id.seekBarfont)).setProgress(22);
        // Seek bar progress is stored as a string, not as an int.
        assertEquals("22", G.preferences.getString("font1001", ""));
        quran.dismiss();

        settings.findViewById(R.id.imgTarjome).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBarfontTarjome)).setProgress(7);
        assertEquals("7", G.preferences.getString("fontTarjome1001", ""));
        ShadowDialog.getLatestDialog().dismiss();

        settings.findViewById(R.id.imgColor).performClick();
        Button highlight = ShadowDialog.getLatestDialog().findViewById(R.id.btnSetHighlightTextColor);
        highlight.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ColorPicker) picker.findViewById(R.id.picker)).setColor(0xFF0000FF);
        picker.findViewById(R.id.btnOk).performClick();
        // Confirming stores the colour in three places: the global, the preferences and the text
        // colour of the button that opened the picker.
        assertEquals(((ColorPicker) picker.findViewById(R.id.picker)).getColor(), G.HighLightTextColor);
        assertEquals(G.HighLightTextColor, G.preferences.getInt("HighLightTextColor", 0));
        assertEquals(G.HighLightTextColor, highlight.getCurrentTextColor());

        settings.findViewById(R.id.imgVoice).performClick();
        Intent downloads = shadowOf(settings).getNextStartedActivity();
        assertEquals(RecitationActivity.class.getName(), downloads.getComponent().getClassName());
        // The voice button opens the reciter list with translators included and closes the
        // settings screen.
        assertTrue(downloads.getBooleanExtra("withMotarjem", false));
        assertTrue(settings.isFinishing());
    }
}
