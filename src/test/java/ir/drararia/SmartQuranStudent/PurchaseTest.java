/*
 * Covers the products screen, serial activation and the store purchase screen. products() reaches
 * the products screen from the hallway lock icon. The activation test counts calls to the licence
 * service through the hosts rule. AppDriver.buyPremium switches the app to premium so the later
 * screens can be checked for hidden purchase controls. Premium is read back through G.mIsPremium
 * and the G.ACTIVE_KEY preference.
 */
package ir.drararia.SmartQuranStudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.drararia.Purchase.PurchaseBazaarActivity;
import ir.drararia.Purchase.PurchaseDrarariaActivity;
import ir.drararia.SmartQuranStudent.Activities.HallwayActivity;
import ir.drararia.SmartQuranStudent.Activities.MahsulatActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15: the products screen, serial activation against the licence stand-in, and the store screens. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Counts the licence service calls that the serial test asserts on.
     */
    @Rule
    public StandIn hosts = new StandIn();

    @Before
    public void start() {
        AppDriver.prepare();
        AppDriver.addUser("نرگس");
    }

    MahsulatActivity products() {
        HallwayActivity hallway = AppDriver.hallway().get();
        hallway.findViewById(R.id.imgLock).performClick();
        Intent open = shadowOf(hallway).getNextStartedActivityForResult().intent;
        // A start for result is also recorded in the plain started-activity queue, so this drains
        // it and later checks see only new starts.
        shadowOf(hallway).getNextStartedActivity();
        return (MahsulatActivity) AppDriver.start(open);
    }

    @Test
    public void productsListTheAppsAndOnlyTheStoresThatApply() {
        MahsulatActivity products = products();
        ListView list = products.findViewById(R.id.listViewMahsulat);
        assertEquals(7, list.getAdapter().getCount());
        // Position 1 is the first app row checked here.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("قلم هوشمند قرآن(همراه)", ((TextView) first.findViewById(R.id.textViewEsm)).getText().toString());
        first.findViewById(R.id.buttonGotPage).performClick();
        assertEquals("market://details?id=ir.drararia.SmartQuran2", shadowOf(products).getNextStartedActivity().getDataString());
        // With activity checking on, an intent no installed activity can handle fails, and the
        // products screen shows برنامه_ای_نصب_نیست instead of opening a page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        first.findViewById(R.id.buttonGotPage).performClick();
        assertTrue(AppDriver.dialogText()
                .contains(products.getString(R.string.برنامه_ای_نصب_نیست)));

        // Of the three purchase buttons, only btnPurchaseDrararia is visible.
        assertEquals(View.VISIBLE, products.findViewById(R.id.btnPurchaseDrararia).getVisibility());
        assertEquals(View.GONE, products.findViewById(R.id.btnPurchaseBazaar).getVisibility());
        assertEquals(View.GONE, products.findViewById(R.id.btnPurchasePlay).getVisibility());

        // Built directly, the store purchase screen finishes at once with a failure toast and
        // grants nothing.
        Activity bazaar = Robolectric.buildActivity(PurchaseBazaarActivity.class).setup().get();
        assertTrue(bazaar.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("انجام نشد"));
        assertFalse(G.mIsPremium);
        assertFalse(G.preferences.getBoolean(G.ACTIVE_KEY, false));

        // After premium, a fresh products screen hides the purchase button and the hallway lock
        // becomes INVISIBLE.
        AppDriver.buyPremium();
        products = Robolectric.buildActivity(MahsulatActivity.class).setup().get();
        assertEquals(View.GONE, products.findViewById(R.id.btnPurchaseDrararia).getVisibility());
        assertEquals(View.INVISIBLE, AppDriver.hallway().get().findViewById(R.id.imgLock).getVisibility());
    }

    @Test
    public void aSerialIsFormattedCheckedAndRefusedByTheLicenceService() {
        MahsulatActivity products = products();
        products.findViewById(R.id.btnPurchaseDrararia).performClick();
        PurchaseDrarariaActivity activation = (PurchaseDrarariaActivity) AppDriver.follow(products);
        // Opening the activation screen calls the licence service once; the short idle lets its
        // reply settle before input is typed.
        AppDriver.waitUntil(() -> hosts.licenceCalls() == 1);
        AppDriver.idle(100);
        EditText serial = activation.findViewById(R.id.edtSerial);
        TextView message = activation.findViewById(R.id.txtResult);

        // An empty serial is refused locally, with no service call.
        activation.findViewById(R.id.btnSubmit).performClick();
        assertEquals("شماره سریال وارد نشده است", message.getText().toString());
        // Input is grouped into three five-digit blocks joined by dashes, with underscores for
        // missing digits: "123456" becomes "12345-6____-_____".
        serial.setText("123456");
        assertEquals("12345-6____-_____", serial.getText().toString());
        activation.findViewById(R.id.btnSubmit).performClick();
        assertEquals("شماره سریال کامل وارد نشده است", message.getText().toString());

        // Neither local refusal reached the service; the call count is still the one made on
        // opening.
        assertEquals(1, hosts.licenceCalls());

        // Fifteen digits fill all three blocks, so submitting makes the second service call.
        serial.setText("123451234512345");
        assertEquals("12345-12345-12345", serial.getText().toString());
        activation.findViewById(R.id.btnSubmit).performClick();
        // The service's refusal shows Saba_active_code60, and nothing is activated.
        AppDriver.waitUntil(() -> message.getText().toString().equals(activation.getString(R.string.Saba_active_code60)));
        assertFalse(G.mIsPremium);
        assertFalse(G.preferences.getBoolean(G.ACTIVE_KEY, false));
        assertFalse(activation.isFinishing());
        assertEquals(2, hosts.licenceCalls());
    }
}
