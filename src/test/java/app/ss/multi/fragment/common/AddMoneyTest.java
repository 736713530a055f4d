/*
 * Checks adding money through UPI from the drawer's add-money screen. Submitting an amount makes
 * an order whose id is stored in shared preferences, then starts a chooser for a result. submit
 * clears the old starts, clicks, and returns that chooser. reply builds a UPI reply string from
 * the stored order id and hands it back to the Dashboard. The test checks that a paid order is
 * credited once and that a failed one adds nothing.
 */
package app.ss.multi.fragment.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.AppTest;
import app.ss.multi.R;

public class AddMoneyTest extends AppTest {

    /** Submits the amount on screen and returns the UPI chooser it starts once the order is made. */
    private static IntentForResult submit(final Dashboard dashboard, addmoney screen) {
        // Robolectric keeps every start among the starts for a result, Login's start of the
        // Dashboard too: drop them.
        IntentForResult earlier;
        // Drains every start already recorded, so the start returned below is the one this click
        // made.
        do {
            earlier = shadowOf(dashboard).getNextStartedActivityForResult();
        } while (earlier != null);
        click(screen, R.id.submit);
        // peek waits without taking the start, and the get that follows takes it.
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivityForResult() != null);
        return shadowOf(dashboard).getNextStartedActivityForResult();
    }

    /**
     * Reads the order id under "oid" in "Mypreference", which is null if none is stored. It must
     * be called after submit, since each submit makes a new order.
     */
    private static String order() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mypreference", Context.MODE_PRIVATE)
                .getString("oid", null);
    }

    /** The UPI app's reply for the order, as it hands it back to the Dashboard. */
    private static void reply(Dashboard dashboard, IntentForResult chooser, String status) {
        // The status comes last, as some UPI apps send it.
        Intent data = new Intent().putExtra("response",
                "txnId=T" + order() + "&responseCode=00&txnRef=" + order() + "&Status=" + status);
        // Gives the Dashboard the result as if the chooser had returned RESULT_OK with this reply.
        shadowOf(dashboard).receiveResult(chooser.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void paidUpiReplyCreditsOnceAndAFailedOneLeavesTheBalance() {
        Dashboard dashboard = loginAs(RETAILER);
        dashboard.findViewById(R.id.drawer).findViewById(R.id.addmoney).performClick();
        addmoney screen = waitForScreen(dashboard, addmoney.class);
        click(screen, R.id.submit);
        waitForSnackbar(dashboard, "Please enter some amount.");

        // The rl1 preset fills the amount with 500.
        click(screen, R.id.rl1);
        assertEquals("500", ((EditText) view(screen, R.id.amount)).getText().toString());
        IntentForResult chooser = submit(dashboard, screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent upi = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link carries the current order id as tr and the amount 500 as am.
        assertEquals("upi://pay?pa=merchant.example@upi&pn=Example+Store&tr=" + order() + "&am=500&cu=INR",
                upi.getDataString());

        reply(dashboard, chooser, "SUCCESS");
        waitForSnackbar(dashboard, "Rs 500.00 added to your balance.");
        // 1000 + 500 = 1500.00.
        assertEquals("1500.00", dashboard.balance.getText().toString());
        // The same SUCCESS reply for the same order must not credit a second time.
        reply(dashboard, chooser, "SUCCESS");
        waitForSnackbar(dashboard, "This order was already credited.");

        type(screen, R.id.amount, "250");
        chooser = submit(dashboard, screen);
        // A new order for 250 fails, so the balance must stay 1500.00.
        reply(dashboard, chooser, "FAILURE");
        waitForSnackbar(dashboard, "Payment was not successful; nothing was credited.");

        // Clearing the text and tapping the balance area makes the Dashboard fetch the balance
        // again. 1500.00 then confirms the server state as well as the screen's.
        dashboard.balance.setText("");
        dashboard.findViewById(R.id.balance_layout).performClick();
        waitUntil(() -> dashboard.findViewById(R.id.blnc).getVisibility() == View.VISIBLE);
        assertEquals("1500.00", dashboard.balance.getText().toString());
    }
}
