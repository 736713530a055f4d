/*
 * Walks the money transfer flow from the retailer home. An admin without an outlet must first
 * confirm an outlet OTP. A retailer enters a remitter's number: an unknown number leads to
 * remitter registration and OTP verification, while a known one lists its beneficiaries and can
 * add another. Each form's checks are stepped through in the order the app reports them, with the
 * snackbar text asserted each time. OTPs are read back from the test server with lastOtp, keyed by
 * the user id or mobile number they were sent to.
 */
package app.ss.multi.fragment.Retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.AppTest;
import app.ss.multi.R;

public class MoneyTransferTest extends AppTest {

    /** Seeded remitter with one beneficiary, Geeta Lal. */
    private static final String REMITTER = "9811111111";

    /** Logs in and taps the Money transfer tile on the retailer home. */
    private Dashboard openMoneyTransfer(String user) {
        // Waits for the home screen first, because the tile exists only once that screen is shown.
        Dashboard dashboard = loginAs(user);
        click(waitForScreen(dashboard, Dashboard_frag_retailer.class), R.id.moneytransfer);
        return dashboard;
    }

    /** Names on the rows of the beneficiary list shown. */
    private static List<String> beneficiaryNames(beneficiary_list screen) {
        // The list is measured and laid out at 1080 by 1920 so its rows get view holders; without
        // that, findViewHolderForAdapterPosition returns null.
        RecyclerView rv = view(screen, R.id.rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        // A list that has no adapter yet gives an empty result instead of failing.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void unregisteredOutletConfirmsOtpThenReturnsToRemitterNumber() {
        Dashboard dashboard = openMoneyTransfer(RETAILER_ADMIN);
        otp_outletid otp = waitForScreen(dashboard, otp_outletid.class);
        waitForSnackbar(dashboard, "OTP sent to your registered mobile number.");
        // The OTP is looked up by the logged-in user's id, read from Mypreference.
        String userId = dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).getString("userId", null);
        final String first = server.lastOtp(userId);

        click(otp, R.id.submit_login);
        waitForSnackbar(dashboard, "Please enter otp.");
        // Picks a code sure to differ from the one sent: 000000, or 111111 when 000000 was sent.
        type(otp, R.id.otp, first.equals("000000") ? "111111" : "000000");
        click(otp, R.id.submit_login);
        waitForSnackbar(dashboard, "Invalid OTP.");

        click(otp, R.id.resend);
        // Resend must issue a new OTP, so the wait ends once the server's latest code differs from
        // the first one.
        waitUntil(() -> !first.equals(server.lastOtp(userId)));
        type(otp, R.id.otp, server.lastOtp(userId));
        click(otp, R.id.submit_login);
        waitForSnackbar(dashboard, "Outlet registered.");
        waitForScreen(dashboard, remitter_number.class);
        // Lets pending work run, so the check below sees the screen that stayed in place and not
        // one opened later.
        idle();
        assertTrue(shown(dashboard) instanceof remitter_number);
        // A value of "0" here would mean no outlet id was saved.
        assertNotEquals("0", dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).getString("outletId", null));
    }

    @Test
    public void unknownRemitterRegistersAndIsVerifiedByOtp() {
        Dashboard dashboard = openMoneyTransfer(RETAILER);
        remitter_number number = waitForScreen(dashboard, remitter_number.class);
        click(number, R.id.submit);
        waitForSnackbar(dashboard, "Please enter mobile number.");
        type(number, R.id.mobile, "9833333333");
        // 9833333333 is not a known remitter, so submitting it opens the registration form.
        click(number, R.id.submit);

        remitter_registration form = waitForScreen(dashboard, remitter_registration.class);
        type(form, R.id.rem_no, "9833333333");
        type(form, R.id.rem_name, "Sita");
        type(form, R.id.rem_sname, "Ram");
        type(form, R.id.rem_pin, "110002");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "OTP sent to 9833333333.");

        otp_remitter otp = waitForScreen(dashboard, otp_remitter.class);
        String sent = server.lastOtp("9833333333");
        type(otp, R.id.otp, sent.equals("000000") ? "111111" : "000000");
        click(otp, R.id.submit_login);
        waitForSnackbar(dashboard, "Invalid OTP.");
        type(otp, R.id.otp, sent);
        click(otp, R.id.submit_login);
        waitForSnackbar(dashboard, "Remitter verified.");

        number = waitForScreen(dashboard, remitter_number.class);
        type(number, R.id.mobile, "9833333333");
        click(number, R.id.submit);
        // The newly verified remitter has no beneficiaries yet.
        assertEquals(0, beneficiaryNames(waitForScreen(dashboard, beneficiary_list.class)).size());
    }

    @Test
    public void remitterRegistrationReportsEmptyFieldsAndRefusedMobile() {
        Dashboard dashboard = openMoneyTransfer(RETAILER);
        remitter_number number = waitForScreen(dashboard, remitter_number.class);
        // A five-digit number still goes on to registration; its length is refused only on the
        // registration form.
        type(number, R.id.mobile, "98333");
        click(number, R.id.submit);

        remitter_registration form = waitForScreen(dashboard, remitter_registration.class);
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter mobile number.");
        type(form, R.id.rem_no, "98333");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter name.");
        type(form, R.id.rem_name, "Sita");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter surname.");
        type(form, R.id.rem_sname, "Ram");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter pincode.");
        type(form, R.id.rem_pin, "110002");
        click(form, R.id.submit);
        // Once all four fields are filled, the short mobile number is refused and the form stays
        // shown.
        waitForSnackbar(dashboard, "Enter a valid mobile number.");
        assertTrue(shown(dashboard) instanceof remitter_registration);
    }

    @Test
    public void knownRemitterListsBeneficiariesAndAddsOne() {
        Dashboard dashboard = openMoneyTransfer(RETAILER);
        remitter_number number = waitForScreen(dashboard, remitter_number.class);
        type(number, R.id.mobile, REMITTER);
        click(number, R.id.submit);
        beneficiary_list list = waitForScreen(dashboard, beneficiary_list.class);
        // REMITTER is seeded with Geeta Lal as its only beneficiary.
        assertEquals(Arrays.asList("Geeta Lal"), beneficiaryNames(list));

        click(list, R.id.add_request);
        add_beneficiary form = waitForScreen(dashboard, add_beneficiary.class);
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter beneficiary name.");
        type(form, R.id.bname, "Hari Lal");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter mobile number.");
        type(form, R.id.mobile, "98111");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter account number.");
        type(form, R.id.acc, "50100098765432");
        click(form, R.id.submit);
        // The mobile length is checked only after name, mobile and account are all present.
        waitForSnackbar(dashboard, "Mobile no. should be of 10 digits.");
        type(form, R.id.mobile, "9811111113");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter IFSC.");
        type(form, R.id.ifsc, "HDFC123");
        click(form, R.id.submit);
        // A seven-character IFSC is refused; the eleven-character one below is accepted.
        waitForSnackbar(dashboard, "Enter a valid IFSC code.");

        type(form, R.id.ifsc, "HDFC0000456");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Beneficiary Hari Lal added.");
        list = waitForScreen(dashboard, beneficiary_list.class);
        // The new beneficiary is listed after the seeded one.
        assertEquals(Arrays.asList("Geeta Lal", "Hari Lal"), beneficiaryNames(list));
    }

    @Test
    public void repliesAfterTheUserLeftAScreenChangeNoScreen() throws Exception {
        Dashboard dashboard = openMoneyTransfer(RETAILER);
        remitter_number number = waitForScreen(dashboard, remitter_number.class);
        type(number, R.id.mobile, REMITTER);
        // The third argument is the screen under the one being left: here the home under
        // remitter_number, then remitter_number under the form, then the beneficiary list under
        // add_beneficiary.
        leaveBeforeReply(number, R.id.submit, Dashboard_frag_retailer.class);

        click(shown(dashboard), R.id.moneytransfer);
        remitter_number again = waitForScreen(dashboard, remitter_number.class);
        type(again, R.id.mobile, "9833333333");
        click(again, R.id.submit);
        remitter_registration form = waitForScreen(dashboard, remitter_registration.class);
        type(form, R.id.rem_no, "9833333333");
        type(form, R.id.rem_name, "Sita");
        type(form, R.id.rem_sname, "Ram");
        type(form, R.id.rem_pin, "110002");
        leaveBeforeReply(form, R.id.submit, remitter_number.class);

        // again is the same remitter_number shown before the registration form, used again after
        // that form was left.
        type(again, R.id.mobile, REMITTER);
        click(again, R.id.submit);
        click(waitForScreen(dashboard, beneficiary_list.class), R.id.add_request);
        add_beneficiary beneficiary = waitForScreen(dashboard, add_beneficiary.class);
        type(beneficiary, R.id.bname, "Hari Lal");
        type(beneficiary, R.id.mobile, "9811111113");
        type(beneficiary, R.id.acc, "50100098765432");
        type(beneficiary, R.id.ifsc, "HDFC0000456");
        leaveBeforeReply(beneficiary, R.id.submit, beneficiary_list.class);
    }
}
