/*
 * Checks the support screen, reached through the hallway's more menu, and the screen that shows a
 * push message. Each support row hands its job to another app through an intent, and the test
 * reads each intent as it is started. It then makes Robolectric refuse intents that no app
 * resolves, to reach the fallback messages. The push screen parses a JSON extra and shows a title
 * and text, only the text, or an error toast.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ir.drararia.SmartQuranStudent.Activities.HallwayActivity;
import ir.drararia.SmartQuranStudent.Activities.PushActivity;
import ir.drararia.SmartQuranStudent.Activities.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J16 (the support screen, from the hallway's more menu) and J17 (push messages). */
@RunWith(RobolectricTestRunner.class)
public class SupportAndPushTest {

    @Before
    public void start() {
        AppDriver.prepare();
    }

    @Test
    public void supportHandsEachRowToAnotherApp() {
        AppDriver.addUser("مهدی");
        HallwayActivity hallway = AppDriver.hallway().get();
        hallway.findViewById(R.id.imgMore).performClick();
        hallway.findViewById(R.id.imgSupport).performClick();
        SupportActivity support = (SupportActivity) AppDriver.follow(hallway);

        // The message row wraps its text in a chooser, so the text sits in the chooser's inner
        // intent; clicking it also plays a help clip.
        support.findViewById(R.id.messageLL).performClick();
        Intent chooser = shadowOf(support).getNextStartedActivity();
        assertEquals(support.getString(R.string.متن_معرفی_به_دوستان),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppDriver.played(R.raw.d33));
        support.findViewById(R.id.shareLL).performClick();
        // Sharing offers an Android package file, marked by the package MIME type.
        Intent share = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", share.getType());
        support.findViewById(R.id.telLL).performClick();
        assertEquals("tel:00000000000", shadowOf(support).getNextStartedActivity().getDataString());
        support.findViewById(R.id.mailLL).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        support.findViewById(R.id.webLL).performClick();
        assertEquals("http://www.company.example", shadowOf(support).getNextStartedActivity().getDataString());
        support.findViewById(R.id.rateLL).performClick();
        assertEquals("market://details?id=" + support.getPackageName(), shadowOf(support).getNextStartedActivity().getDataString());

        // From here on, Robolectric throws for intents that no installed app resolves, as a device
        // without a suitable app would.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        support.findViewById(R.id.rateLL).performClick();
        // With no store app, the rate row shows a dialog rather than failing.
        assertTrue(AppDriver.dialogText()
                .contains(support.getString(R.string.برنامه_ای_نصب_نیست)));
        support.findViewById(R.id.mailLL).performClick();
        // The mail row reports the same case with a toast instead of a dialog.
        assertEquals(support.getString(R.string.برنامه_ای_نصب_نیست), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The message arrives as a JSON string under "com.parse.Data", the key the Parse push library
     * uses.
     */
    PushActivity push(String json) {
        return Robolectric.buildActivity(PushActivity.class, new Intent().putExtra("com.parse.Data", json)).setup().get();
    }

    @Test
    public void pushShowsTitleAndTextOrOnlyTheTextOrSaysTheMessageIsBroken() {
        PushActivity withTitle = push("{\"title\":\"درس تازه\",\"alert\":\"سوره الفیل آماده است\"}");
        assertEquals("درس تازه", ((TextView) withTitle.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("سوره الفیل آماده است", ((TextView) withTitle.findViewById(R.id.main_text)).getText().toString());

        PushActivity noTitle = push("{\"alert\":\"www.company.example\"}");
        // Without a title, the title view is removed from the layout.
        assertEquals(View.GONE, noTitle.findViewById(R.id.txtTitle).getVisibility());
        TextView body = noTitle.findViewById(R.id.main_text);
        // The text then shows at 20 sp, converted to pixels with the scaled density.
        assertEquals(20 * noTitle.getResources().getDisplayMetrics().scaledDensity, body.getTextSize(), 0.01);
        // Links in the text are made clickable.
        assertTrue(body.getUrls().length > 0);

        push("{not json");
        // Unreadable JSON shows the general error text plus "\nPUSH_ACTIVITY", which names the
        // screen where it failed.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.مشکل_نامعلوم) + "\nPUSH_ACTIVITY",
                ShadowToast.getTextOfLatestToast());
    }
}
