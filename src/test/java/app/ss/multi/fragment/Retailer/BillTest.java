/*
 * Drives the retailer's gas, water and electricity bill screens end to end against the test server
 * and checks the dashboard balances after each payment. Each test logs in, opens a screen from its
 * tile, steps through the screen's validation messages in the order the screen checks them, fails
 * one submit with the server down, then pays and waits to be sent back to the retailer home.
 * Electricity works differently. Its tile first leads an admin user through outlet OTP
 * registration, and it pays only after the bill has been looked up for the same consumer number.
 */
package app.ss.multi.fragment.Retailer;

import static app.ss.multi.fragment.Retailer.RechargeTest.clickFor;
import static app.ss.multi.fragment.Retailer.RechargeTest.open;
import static app.ss.multi.fragment.Retailer.RechargeTest.operators;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.fragment.ReportsTestBase;
import app.ss.multi.R;

/** Gas, water and electricity bills from the retailer's tiles; they are paid from the utility balance. */
public class BillTest extends ReportsTestBase {

    /** A City Power consumer whose bill the stand-in works out at Rs 50.00. */
    private static final String CONSUMER = "10004971";

    @Test
    public void gasBillDebitsTheUtilityBalance() {
        // A Rs 120.50 payment leaves 379.50, so the retailer starts with 500.00 of utility
        // balance. That is why 600 is refused, while the main balance stays at 1000.00.
        Dashboard dashboard = loginAs(RETAILER);
        gasbill screen = open(dashboard, R.id.gas, gasbill.class);
        assertEquals("Gas Bill", dashboard.heading.getText().toString());
        assertEquals(Arrays.asList("Metro Gas"), operators(screen));
        clickFor(screen, R.id.submit, "Please enter your consumer number.");
        type(screen, R.id.consmer_no, "556677");
        clickFor(screen, R.id.submit, "Please enter some amount.");
        type(screen, R.id.amount, "600");
        clickFor(screen, R.id.submit, "Insufficient utility balance.");
        // The server is down only for this one submit and is brought back before the real payment,
        // so the later click reaches it.
        server.setDown(true);
        clickFor(screen, R.id.submit, "Unable to reach the server.");
        server.setDown(false);

        type(screen, R.id.amount, "120.50");
        click(screen, R.id.submit);
        // Coming back to the retailer home shows the payment went through, so the balances are
        // read only after it.
        waitForScreen(dashboard, Dashboard_frag_retailer.class);
        assertEquals("1000.00", dashboard.balance.getText().toString());
        assertEquals("379.50", dashboard.ubalance.getText().toString());
    }

    @Test
    public void waterBillDebitsTheUtilityBalance() {
        Dashboard dashboard = loginAs(RETAILER);
        water screen = open(dashboard, R.id.water, water.class);
        assertEquals("Water Bill", dashboard.heading.getText().toString());
        assertEquals(Arrays.asList("City Water Board"), operators(screen));
        clickFor(screen, R.id.submit, "Please enter your consumer number.");
        type(screen, R.id.consmer_no, "W-2201");
        clickFor(screen, R.id.submit, "Please enter some amount.");
        // 80 is below the 500.00 utility balance, so no insufficient-balance step is expected
        // here, and 500.00 - 80 leaves 420.00.
        type(screen, R.id.amount, "80");
        server.setDown(true);
        clickFor(screen, R.id.submit, "Unable to reach the server.");
        server.setDown(false);
        click(screen, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_retailer.class);
        assertEquals("1000.00", dashboard.balance.getText().toString());
        assertEquals("420.00", dashboard.ubalance.getText().toString());
    }

    @Test
    public void outletOtpResendClosesItsLoaderWhenItFailsOrIsRefused() throws Exception {
        Dashboard dashboard = loginAs(RETAILER_ADMIN);
        dashboard.findViewById(R.id.electricity).performClick();
        otp_outletid otp = waitForScreen(dashboard, otp_outletid.class);
        // The OTP sent when the screen opens must exist before resend is tried, so that the failed
        // resend is the one being checked.
        waitUntil(() -> server.lastOtp("4") != null);
        server.setDown(true);
        click(otp, R.id.resend);
        // With the server down the resend fails, and the loader must still close rather than stay
        // over the screen.
        waitUntil(() -> !otp.loader.isShowing());
        server.setDown(false);

        // Registers the outlet directly with the server using the OTP that was sent, so the app's
        // next resend is refused.
        post(appSession(), "OutletRegister", "otp", server.lastOtp("4"));
        click(otp, R.id.resend);
        waitForSnackbar(dashboard, "Your outlet is already registered.");
        assertFalse(otp.loader.isShowing());
    }

    @Test
    public void electricityRegistersTheOutletFirstThenPaysTheFetchedBill() {
        Dashboard dashboard = loginAs(RETAILER_ADMIN);
        dashboard.findViewById(R.id.electricity).performClick();
        otp_outletid otp = waitForScreen(dashboard, otp_outletid.class);
        waitUntil(() -> server.lastOtp("4") != null);
        // "0" is entered as a wrong OTP, to get the Invalid OTP message before the real code is
        // used.
        type(otp, R.id.otp, "0");
        clickFor(otp, R.id.submit_login, "Invalid OTP.");
        type(otp, R.id.otp, server.lastOtp("4"));
        click(otp, R.id.submit_login);
        electricity screen = waitForScreen(dashboard, electricity.class);
        // A stored outletId starting with OL shows that registration saved the outlet the server
        // returned. "0" is only the default read when nothing is stored.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Mypreference", Context.MODE_PRIVATE)
                .getString("outletId", "0").startsWith("OL"));
        assertEquals("Electricity Bill", dashboard.heading.getText().toString());
        assertEquals(Arrays.asList("City Power", "State Electricity Board"), operators(screen));

        clickFor(screen, R.id.bill_details, "Please enter your consumer number.");
        type(screen, R.id.consmer_no, "12");
        clickFor(screen, R.id.bill_details, "Enter a valid consumer number.");
        type(screen, R.id.consmer_no, CONSUMER);
        type(screen, R.id.amount, "50");
        // An amount alone is not enough: submit is refused until the bill details have been
        // fetched.
        clickFor(screen, R.id.submit, "Please view bill details.");
        // The amount is cleared, so the value seen after OK can only come from the fetched bill.
        type(screen, R.id.amount, "");
        click(screen, R.id.bill_details);
        // The bill dialog's views are read through static fields of electricity.AlertDialog, so
        // the test first waits until that dialog is the latest one and is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof electricity.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The name carries the last four digits of CONSUMER, 10004971.
        assertTrue(electricity.AlertDialog.name.getText().toString().contains("Consumer 4971"));
        assertTrue(electricity.AlertDialog.date.getText().toString().matches(".*\\d\\d-\\d\\d-\\d{4}"));
        assertTrue(electricity.AlertDialog.amount.getText().toString().contains("50.00"));
        electricity.AlertDialog.ok.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Pressing OK copies the bill's 50.00 into the amount field.
        assertEquals("50.00", ((EditText) view(screen, R.id.amount)).getText().toString());
        type(screen, R.id.amount, "400");
        // Paying 50.00 leaves 250.00, so this user holds 300.00 of utility balance before paying,
        // and 400 is refused.
        clickFor(screen, R.id.submit, "Insufficient utility balance.");
        type(screen, R.id.amount, "50.00");
        // The bill looked up is paid only for its own consumer number.
        type(screen, R.id.consmer_no, "10004972");
        clickFor(screen, R.id.submit, "Please view bill details.");
        // Going back to the number that was looked up lets submit through without viewing the bill
        // again.
        type(screen, R.id.consmer_no, CONSUMER);

        click(screen, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_retailer.class);
        waitForSnackbar(dashboard, "Bill payment of Rs 50.00 for " + CONSUMER + " successful.");
        // These figures belong to RETAILER_ADMIN, not to the retailer of the gas and water tests.
        assertEquals("800.00", dashboard.balance.getText().toString());
        assertEquals("250.00", dashboard.ubalance.getText().toString());
    }
}
