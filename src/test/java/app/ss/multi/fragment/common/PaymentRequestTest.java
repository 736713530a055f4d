/*
 * Checks payment requests from a retailer up to its distributor, and from a distributor up to an
 * admin account. Each request is sent through a form whose fields are checked in order: reference,
 * amount, remarks. The test then reads the request on the sender's list and on the receiver's
 * list, with separate Recharge and Utility tabs. The selected tab lives in static fields, so
 * freshStart resets it before each test. Bank details are read from stored arrays, as the last
 * test shows by removing them.
 */
package app.ss.multi.fragment.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.AppTest;
import app.ss.multi.R;
import app.ss.multi.fragment.others.frag_receivedpayment_request_other;

public class PaymentRequestTest extends AppTest {

    /** As after a fresh start, the lists open on their Recharge tab (the tab is kept in a static). */
    @Before
    public void freshStart() {
        // Without this, a tab left on Utility by one test would open the next test's lists on
        // Utility.
        frag_sendpayment_request.request_for = null;
        frag_receivedpayment_request_other.request_for = null;
    }

    /** The screen's list, laid out so its rows can be read. */
    static RecyclerView list(Fragment screen) {
        RecyclerView rv = view(screen, R.id.rv);
        // Rows exist only after measure and layout, so every read goes through this fixed
        // 1080×1920 pass first.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static int rows(Fragment screen) {
        RecyclerView rv = list(screen);
        // Before the reply arrives there is no adapter, and that counts as 0 rows.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static String cell(Fragment screen, int row, int id) {
        // The row must be within the laid-out area, or there is no view holder to read.
        TextView tv = list(screen).findViewHolderForAdapterPosition(row).itemView.findViewById(id);
        return tv.getText().toString();
    }

    private static void send(Dashboard dashboard, Fragment form, String ref, String amount, String remark) {
        // Each click must produce the next missing-field message in order (reference, amount,
        // remarks), or the matching wait will not end. The last click sends the request.
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter reference Id.");
        type(form, R.id.ref_no, ref);
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter some amount.");
        type(form, R.id.amount, amount);
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter remarks.");
        type(form, R.id.remark, remark);
        click(form, R.id.submit);
    }

    @Test
    public void retailerRequestsOnBothTabsReachItsDistributor() {
        Dashboard dashboard = loginAs(RETAILER);
        dashboard.findViewById(R.id.payment_req).performClick();
        frag_sendpayment_request requests = waitForScreen(dashboard, frag_sendpayment_request.class);
        waitForSnackbar(dashboard, "No record found.");

        click(requests, R.id.add_request);
        Add_request form = waitForScreen(dashboard, Add_request.class);
        Spinner bank = view(form, R.id.bank);
        // The bank spinner has 3 entries, and index 1 is the one the row later shows as "HDFC
        // Bank".
        assertEquals(3, bank.getCount());
        bank.setSelection(1);
        send(dashboard, form, "UTR1001", "500", "cash deposit");
        waitForSnackbar(dashboard, "Payment request of Rs 500.00 sent to Sharma Distributors.");
        final frag_sendpayment_request sent = waitForScreen(dashboard, frag_sendpayment_request.class);
        waitUntil(() -> rows(sent) == 1);
        assertEquals("500.00", cell(sent, 0, R.id.tv_amount));
        assertEquals("HDFC Bank", cell(sent, 0, R.id.tv_bank));
        assertEquals("UTR1001", cell(sent, 0, R.id.tv_payment_id));
        assertEquals("Pending", cell(sent, 0, R.id.tv_status));

        click(sent, R.id.utility);
        waitForSnackbar(dashboard, "No record found.");
        // The Utility tab starts empty and has its own requests.
        assertEquals(0, rows(sent));
        click(sent, R.id.add_request);
        form = waitForScreen(dashboard, Add_request.class);
        type(form, R.id.ref_no, "UTR1002");
        type(form, R.id.amount, "200");
        type(form, R.id.remark, "utility top-up");
        // The bank is left at its first entry, which the row shows as "State Bank of India".
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Payment request of Rs 200.00 sent to Sharma Distributors.");
        final frag_sendpayment_request utility = waitForScreen(dashboard, frag_sendpayment_request.class);
        waitUntil(() -> rows(utility) == 1);
        assertEquals("200.00", cell(utility, 0, R.id.tv_amount));
        assertEquals("State Bank of India", cell(utility, 0, R.id.tv_bank));
        click(utility, R.id.defaulttab);
        // The default tab lists the 500.00 request again, not the utility one.
        waitUntil(() -> rows(utility) == 1 && cell(utility, 0, R.id.tv_amount).equals("500.00"));

        dashboard = loginAs(DISTRIBUTOR);
        dashboard.findViewById(R.id.rcvd_payment_request).performClick();
        final frag_receivedpayment_request_other received =
                waitForScreen(dashboard, frag_receivedpayment_request_other.class);
        waitUntil(() -> rows(received) == 1);
        assertEquals("Gupta Mobile Shop", cell(received, 0, R.id.tv_sender));
        // The sender's mobile is the RETAILER login.
        assertEquals(RETAILER, cell(received, 0, R.id.tv_mobile));
        assertEquals("500.00", cell(received, 0, R.id.tv_amount));
        click(received, R.id.utility);
        waitUntil(() -> rows(received) == 1 && cell(received, 0, R.id.tv_amount).equals("200.00"));
        assertEquals("utility top-up", cell(received, 0, R.id.tv_user_remark));
    }

    @Test
    public void underTheAdminRequestsGoToAnAdminAccountListedInBankDetails() {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        shown(dashboard).getView().findViewById(R.id.send_req).performClick();
        frag_sendpayment_request requests = waitForScreen(dashboard, frag_sendpayment_request.class);
        waitForSnackbar(dashboard, "No record found.");
        click(requests, R.id.add_request);
        new_paymentrequest form = waitForScreen(dashboard, new_paymentrequest.class);
        Spinner bank = view(form, R.id.bank);
        Spinner account = view(form, R.id.acc);
        bank.setSelection(0);
        idle();
        // Choosing a bank reloads the account spinner. Bank 0 has one account.
        assertEquals(1, account.getCount());
        assertEquals("30012345678", account.getItemAtPosition(0).toString());
        bank.setSelection(2);
        idle();
        assertEquals(0, account.getCount());
        // With no account for bank 2, no account id stays selected.
        assertNull(form.selectedAccountId);
        bank.setSelection(1);
        idle();
        assertEquals("50100012345678", account.getItemAtPosition(0).toString());

        send(dashboard, form, "NEFT77", "750", "to head office");
        waitForSnackbar(dashboard, "Payment request of Rs 750.00 sent to Head Office.");
        final frag_sendpayment_request sent = waitForScreen(dashboard, frag_sendpayment_request.class);
        waitUntil(() -> rows(sent) == 1);
        assertEquals("HDFC Bank", cell(sent, 0, R.id.tv_bank));
        assertEquals("750.00", cell(sent, 0, R.id.tv_amount));

        dashboard.findViewById(R.id.bank_detail).performClick();
        bank_details details = waitForScreen(dashboard, bank_details.class);
        // Read without waiting, so the rows are there as soon as the screen opens.
        assertEquals(2, rows(details));
        assertEquals("State Bank of India", cell(details, 0, R.id.tv_bank));
        assertEquals("30012345678", cell(details, 0, R.id.tv_account));
        assertEquals("SBIN0001234", cell(details, 0, R.id.tv_ifsc));
        assertEquals("Fort, Mumbai", cell(details, 1, R.id.tv_address));
    }

    @Test
    public void requestRepliesAfterTheUserLeftChangeNoScreenAndBankDetailsNeedNoStoredBanks() throws Exception {
        Dashboard dashboard = loginAs(RETAILER);
        dashboard.findViewById(R.id.payment_req).performClick();
        frag_sendpayment_request requests = waitForScreen(dashboard, frag_sendpayment_request.class);
        click(requests, R.id.add_request);
        Add_request form = waitForScreen(dashboard, Add_request.class);
        type(form, R.id.ref_no, "UTR1001");
        type(form, R.id.amount, "500");
        type(form, R.id.remark, "cash deposit");
        // Leaving right after submit must not bring a screen back when the reply arrives.
        leaveBeforeReply(form, R.id.submit, frag_sendpayment_request.class);

        dashboard = loginAs(DISTRIBUTOR);
        shown(dashboard).getView().findViewById(R.id.send_req).performClick();
        click(waitForScreen(dashboard, frag_sendpayment_request.class), R.id.add_request);
        new_paymentrequest admin = waitForScreen(dashboard, new_paymentrequest.class);
        type(admin, R.id.ref_no, "NEFT77");
        type(admin, R.id.amount, "750");
        type(admin, R.id.remark, "to head office");
        leaveBeforeReply(admin, R.id.submit, frag_sendpayment_request.class);

        dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).edit()
                .remove("bank_array").remove("acc_array").commit();
        dashboard.findViewById(R.id.bank_detail).performClick();
        assertEquals(0, rows(waitForScreen(dashboard, bank_details.class)));
    }
}
