/*
 * Exercises the hallway screen, the sura list and entry into a class. Progress is seeded straight
 * into G.preferences with keys made of a mode prefix, the user id 1001 and a six-digit
 * sura-and-aye code. The hallway then shows counts, opens its menus and starts other activities.
 * Tests check started intents through the Robolectric shadow, then start or follow them with
 * AppDriver to walk the next screen.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.ClassActivity;
import ir.drararia.SmartQuranStudent.Activities.HallwayActivity;
import ir.drararia.SmartQuranStudent.Activities.MahsulatActivity;
import ir.drararia.SmartQuranStudent.Activities.PageActivity;
import ir.drararia.SmartQuranStudent.Activities.SupportActivity;
import ir.drararia.SmartQuranStudent.Activities.SureListActivity;
import ir.drararia.SmartQuranStudent.Activities.UserSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J5 (the hallway), J6 (choosing a sura) and J7 (entering the class). */
@RunWith(RobolectricTestRunner.class)
public class HallwayTest {

    @Before
    public void start() {
        AppDriver.prepare();
        AppDriver.addUser("رضا");
    }

    @Test
    public void hallwayShowsProgressAndOpensItsMenus() {
        // Two G.RAVANKHANI keys and one G.AZMOON_HEFZ key give 2 stars and 1 gem out of 73 each.
        // The progress bar checks the star count.
        G.preferences.edit().putBoolean(G.RAVANKHANI + 1001 + "078002", true).putBoolean(G.RAVANKHANI + 1001 + "001001", true)
                .putBoolean(G.AZMOON_HEFZ + 1001 + "114001", true).commit();
        HallwayActivity hallway = AppDriver.hallway().get();
        assertEquals("رضا", text(hallway, R.id.txtUsername));
        // The earned count is shown in Persian digits and the total in Latin digits.
        assertEquals("۲ / 73", text(hallway, R.id.txtStarNumber));
        assertEquals("۱ / 73", text(hallway, R.id.txtGemNumber));
        assertEquals(2, ((ProgressBar) hallway.findViewById(R.id.star_progressbar)).getProgress());
        // With no currentSureNumb stored, the current sura is the first one.
        assertEquals(hallway.getString(R.string.سوره) + " الفاتحة", text(hallway, R.id.txtCurrentSure));
        assertTrue(G.background_player.player.isPlaying());

        hallway.findViewById(R.id.starRL).performClick();
        assertTrue(AppDriver.played(R.raw.d63));
        hallway.findViewById(R.id.imgMore).performClick();
        assertEquals(View.VISIBLE, hallway.findViewById(R.id.moreBgLL).getVisibility());
        hallway.findViewById(R.id.imgSupport).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(hallway).getNextStartedActivity().getComponent().getClassName());

        // The lock icon starts the products screen for a result, not with a plain start.
        hallway.findViewById(R.id.imgLock).performClick();
        assertEquals(MahsulatActivity.class.getName(), shadowOf(hallway).getNextStartedActivityForResult().intent.getComponent().getClassName());

        hallway.findViewById(R.id.imgMore).performClick();
        // Switching user removes currentUser.id before opening user selection.
        hallway.findViewById(R.id.userButtonLL).performClick();
        assertEquals(UserSelectionActivity.class.getName(), shadowOf(hallway).getNextStartedActivity().getComponent().getClassName());
        assertFalse(G.preferences.contains("currentUser.id"));

        // Back asks for confirmation first; only the بله button finishes the hallway.
        hallway.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.dialogText().contains("خارج"));
        AppDriver.button(ShadowDialog.getLatestDialog(), hallway.getString(R.string.بله)).performClick();
        assertTrue(hallway.isFinishing());
    }

    @Test
    public void suraListShowsALessonStarAndGemPerLessonAndATapMakesTheSuraCurrent() {
        G.preferences.edit().putBoolean(G.RAVANKHANI + 1001 + "078002", true).commit();
        HallwayActivity hallway = AppDriver.hallway().get();
        hallway.findViewById(R.id.selectSureLL).performClick();
        // peek leaves the intent queued, unlike get.
        Intent open = shadowOf(hallway).peekNextStartedActivityForResult().intent;
        assertEquals(SureListActivity.class.getName(), open.getComponent().getClassName());
        Activity list = AppDriver.start(open);
        LinearLayout list1 = list.findViewById(R.id.list1LL), list2 = list.findViewById(R.id.list2LL), list3 = list.findViewById(R.id.list3LL);
        // The three columns hold 17, 13 and 8 suras, 38 in all, the same count as the download
        // list.
        assertEquals(17, list1.getChildCount());
        assertEquals(13, list2.getChildCount());
        assertEquals(8, list3.getChildCount());
        View naba = list3.getChildAt(7);
        assertEquals("النبإ", ((TextView) naba.findViewById(R.id.rowSureName)).getText().toString());
        LinearLayout stars = naba.findViewById(R.id.starLL);
        // One star and one gem per lesson, so this sura has four lessons.
        assertEquals(4, stars.getChildCount());
        assertEquals(4, ((LinearLayout) naba.findViewById(R.id.gemLL)).getChildCount());
        // With only the 078002 key set, the first star stays dimmed and the second is lit.
        assertEquals(R.drawable.sure_list_star_dis, AppDriver.imageOf(stars.getChildAt(0)));
        assertEquals(R.drawable.user_selection_star_yellow, AppDriver.imageOf(stars.getChildAt(1)));

        naba.performClick();
        // Choosing a sura plays its raw clip s78, stores "78" as currentSureNumb and closes the
        // list.
        assertTrue(AppDriver.played(getRaw(list, "s78")));
        assertEquals("78", G.preferences.getString("currentSureNumb", ""));
        assertTrue(list.isFinishing());
        // Delivering the list's result makes the hallway show the new current sura.
        AppDriver.returnResult(hallway, list);
        assertEquals(hallway.getString(R.string.سوره) + " النبإ", text(hallway, R.id.txtCurrentSure));
    }

    @Test
    public void enteringTheClassOpensTheChosenModeAtTheCurrentSurasFirstLesson() {
        G.preferences.edit().putString("currentSureNumb", "79").commit();
        ActivityController<HallwayActivity> hallway = AppDriver.hallway();
        hallway.get().findViewById(R.id.BtnEnterClass).performClick();
        assertTrue(AppDriver.played(R.raw.d36));
        // Choosing the reading button closes the mode dialog and sets G.MODE to G.RAVANKHANI
        // before the class activity starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgRavankhaniBtn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(G.RAVANKHANI, G.MODE);
        Intent toClass = shadowOf(hallway.get()).getNextStartedActivityForResult().intent;
        assertEquals(ClassActivity.class.getName(), toClass.getComponent().getClassName());
        Activity classActivity = AppDriver.start(toClass);
        assertTrue(AppDriver.played(R.raw.d20));
        // Pausing and stopping the hallway models it going to the background before the class
        // hands off to the page.
        hallway.pause().stop();
        PageActivity page = (PageActivity) AppDriver.follow(classActivity);
        // Sura 79's first lesson is page 6, and its text includes the aye marker (۱۰).
        assertEquals(6, page.getIntent().getIntExtra("Page", 0));
        assertEquals(79, page.getIntent().getIntExtra("Sure", 0));
        assertEquals(page.getString(R.string.روانخوانی), text(page, R.id.txtClassTitle));
        assertTrue(AppDriver.texts(page.findViewById(R.id.contentLayout)).contains("(۱۰)"));
        assertTrue(classActivity.isFinishing());
    }

    /**
     * Looks up a raw resource by name at run time; getIdentifier returns 0 when no such resource
     * exists.
     */
    static int getRaw(Activity a, String name) {
        return a.getResources().getIdentifier(name, "raw", a.getPackageName());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
