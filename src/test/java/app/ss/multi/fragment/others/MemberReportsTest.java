/*
 * Robolectric tests for the distributor's report screens: the complaint form and its paged
 * complaint list, the transfer report, the transferred-balance date search, the member recharge
 * report and the credit history. Each test seeds server data through post() with a session before
 * or after logging in, then opens the screen's tile. It reads the RecyclerView through the base
 * class's rows() and column() helpers. Most screens have a default tab and a utility tab, and
 * tests check that switching tabs clears the rows and that each tab shows only its own entries.
 * Paging is exercised by seeding more than ten entries and scrolling to the end.
 */
package app.ss.multi.fragment.others;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import app.ss.multi.Activity.Dashboard;
import app.ss.multi.R;
import app.ss.multi.fragment.ReportsTestBase;

/**
 * Inherits loginAs, open, rows, column, scrollToEnd, dates, failOnePage and the server handle from
 * ReportsTestBase.
 */
public class MemberReportsTest extends ReportsTestBase {

    /** Accepts the date the field's picker opens on (today). */
    private static void pickDate(View field) {
        // The click opens a DatePickerDialog, and idle() lets it show before the latest dialog is
        // fetched and confirmed.
        field.performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's callback so the field holds the picked date before the caller reads or
        // searches.
        idle();
    }

    @Test
    public void complaintFormOpensThePagedListWhoseAddIconOpensTheForm() throws Exception {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        // The logged-in distributor's session, used to post straight to the server.
        JSONObject s = appSession();
        // Ten older complaints plus the two sent below make 12, so the list needs a first page of
        // ten and a second page of two.
        for (int i = 0; i < 10; i++) {
            post(s, "AddComplains", "rechargeId", "", "complain", "Old complaint " + i);
        }
        complain_other left = open(dashboard, R.id.complaint_other, complain_other.class);
        type(left, R.id.complain, "Sent while leaving");
        // The complaint sent while leaving still reaches the server, since the list below counts
        // 12 and not 11.
        leaveBeforeReply(left, R.id.submit, Dashboard_frag_other.class);

        complain_other form = open(dashboard, R.id.complaint_other, complain_other.class);
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter complain.");
        // Whitespace-only text passes the empty check but gets its own message.
        type(form, R.id.complain, "   ");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Write the complaint.");

        type(form, R.id.complain, "Balance not credited");
        click(form, R.id.submit);
        // A successful submit opens the complaint list instead of returning home.
        complaint_list_other list = waitForScreen(dashboard, complaint_list_other.class);
        final RecyclerView rv = view(list, R.id.rv);
        waitUntil(() -> rows(rv) == 10);
        // The newest complaint comes first, and "Old complaint 0", the oldest, comes last at index
        // 11.
        assertEquals("Balance not credited", column(rv, R.id.tv_complain).get(0));
        scrollToEnd(rv);
        waitUntil(() -> rows(rv) == 12);
        assertEquals("Old complaint 0", column(rv, R.id.tv_complain).get(11));

        // The list's add icon leads back to a new complaint form.
        click(list, R.id.add_request);
        waitForScreen(dashboard, complain_other.class);
    }

    @Test
    public void transferReportTileShowsBothTabs() throws Exception {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        // Seeds transfers to the retailer: 100.00 on the default tab and 50.00 on the utility tab,
        // as the asserts below show.
        transfersToTheRetailer(appSession());
        frag_transfer_report report = open(dashboard, R.id.transfer_report, frag_transfer_report.class);
        final RecyclerView rv = view(report, R.id.rv);
        waitUntil(() -> rows(rv) == 1);
        assertEquals(asList(RETAILER), column(rv, R.id.tv_mobile));

        click(report, R.id.utility);
        waitUntil(() -> column(rv, R.id.tv_amount).equals(asList("50.00")));
        click(report, R.id.defaulttab);
        waitUntil(() -> column(rv, R.id.tv_amount).equals(asList("100.00")));

        // A tab switched to while the other tab's page is on the way shows its own rows alone.
        dashboard.onBackPressed();
        waitForScreen(dashboard, Dashboard_frag_other.class);
        frag_transfer_report again;
        // The tile is opened and the utility tab clicked while the server's lock is held, so the
        // click comes before the default tab's page can arrive.
        synchronized (server.lock()) {
            again = open(dashboard, R.id.transfer_report, frag_transfer_report.class);
            click(again, R.id.utility);
        }
        final RecyclerView list = view(again, R.id.rv);
        waitUntil(() -> column(list, R.id.tv_amount).contains("50.00"));
        // Waiting for 50.00 and then checking the whole column shows that the late default-tab
        // page added no 100.00 row.
        assertEquals(asList("50.00"), column(list, R.id.tv_amount));
    }

    @Test
    public void transferredBalanceReportSearchesADateRangeOnBothTabs() throws Exception {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        transfersToTheRetailer(appSession());
        bTransfer_report report = open(dashboard, R.id.balance_transferred, bTransfer_report.class);
        final RecyclerView rv = view(report, R.id.rv);

        // Searching with no dates is refused before any request.
        click(report, R.id.search);
        waitForSnackbar(dashboard, "Please enter a valid date.");
        pickDate(view(report, R.id.from_));
        pickDate(view(report, R.id.to_));
        // The picker opens on today, so accepting it fills the field with today's date in
        // today()'s format.
        assertEquals(today(), ((EditText) view(report, R.id.from_)).getText().toString());
        click(report, R.id.search);
        waitUntil(() -> rows(rv) == 1);
        assertEquals(asList("100.00"), column(rv, R.id.tv_amount));
        // The row also names the receiving member's company.
        assertEquals(asList("Gupta Mobile Shop"), column(rv, R.id.tv_company));

        click(report, R.id.utility);
        // Switching tabs empties the list at once, with no wait.
        assertEquals(0, rows(rv));
        // Dates are set again before searching the utility tab.
        dates(report, today(), today());
        click(report, R.id.search);
        waitUntil(() -> column(rv, R.id.tv_amount).equals(asList("50.00")));

        // A past range with no transfers gives the empty message and no rows.
        dates(report, "01-01-2020", "31-01-2020");
        click(report, R.id.search);
        waitForSnackbar(dashboard, "No record found.");
        assertEquals(0, rows(rv));
    }

    @Test
    public void memberRechargeReportSuggestsMembersAndSearchesBothTabs() throws Exception {
        JSONObject retailer = session(RETAILER);
        // Recharges made by the retailer itself: two land on the default tab and the third on the
        // utility tab, as the counts 2 and 1 below show.
        post(retailer, "OperatorRecharge", "operator", "1", "mobileNumber", "9866666601", "amount", "10");
        post(retailer, "OperatorRecharge", "operator", "2", "mobileNumber", "9866666602", "amount", "20");
        post(retailer, "OperatorRecharge", "operator", "8", "mobileNumber", "CP200001", "amount", "30");
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        member_recharge_report report = open(dashboard, R.id.mem_report, member_recharge_report.class);
        final RecyclerView rv = view(report, R.id.rv);
        final AutoCompleteTextView search = view(report, R.id.searchview);
        // Nine digits already match one member, and the suggestion is that member's full mobile
        // number.
        search.setText("900000000");
        waitUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        assertEquals(RETAILER, search.getAdapter().getItem(0));

        search.setText(RETAILER);
        // A valid member with no dates gets the date message, so dates are checked before the
        // mobile.
        click(report, R.id.search_icon);
        waitForSnackbar(dashboard, "Please enter a valid date.");
        dates(report, today(), today());
        // A five-digit number fails the length check before the server is asked.
        search.setText("90000");
        click(report, R.id.search_icon);
        waitForSnackbar(dashboard, "Please enter a valid mobile number.");
        search.setText(RETAILER);
        click(report, R.id.search_icon);
        waitUntil(() -> rows(rv) == 2);
        assertEquals(asList("Jio", "Airtel"), column(rv, R.id.tv_operator));

        click(report, R.id.utility);
        // Switching tabs also clears the search text, so it is typed again below.
        assertEquals(0, rows(rv));
        assertEquals("", search.getText().toString());
        dates(report, today(), today());
        search.setText(RETAILER);
        click(report, R.id.search_icon);
        waitUntil(() -> rows(rv) == 1);
        assertEquals(asList("ELECTRICITY"), column(rv, R.id.tv_operator));

        // A well-formed number that belongs to no member of this distributor is refused with the
        // membership message.
        search.setText("9000000007");
        click(report, R.id.search_icon);
        waitForSnackbar(dashboard, "This mobile number is not one of your members.");
    }

    @Test
    public void creditHistoryListsAllMembersThenOne() throws Exception {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        JSONObject s = appSession();
        // A second member, so the unfiltered history covers two mobiles.
        post(s, "AddMember", "companyName", "Kumar Store", "mobileNumber", "9000000099", "address", "1 Road",
                "pincode", "110001");
        post(s, "TransferBal", "transferTo", RETAILER, "requestId", "0", "amount", "100", "commission", "0");
        post(s, "TransferBal", "transferTo", "9000000099", "requestId", "0", "amount", "200", "commission", "0");
        // Three entries: 100 to the retailer, 200 to the new member and 40 reverted from the
        // retailer. In the retailer-only search, newest first, the revert is Dr with 100 − 40 =
        // 60.00 due, then the transfer is Cr with 100.00.
        post(s, "RevertBal", "mobileNumber", RETAILER, "amount", "40", "commission", "0");
        credit_history history = open(dashboard, R.id.credit, credit_history.class);
        final RecyclerView rv = view(history, R.id.rv);
        waitUntil(() -> rows(rv) == 3);
        assertEquals(asList(RETAILER, "9000000099", RETAILER), column(rv, R.id.tv_mobile));

        click(history, R.id.search_icon);
        waitForSnackbar(dashboard, "Please enter mobile number.");
        type(history, R.id.searchview, "12345");
        click(history, R.id.search_icon);
        // This message begins with a space, and it is matched exactly.
        waitForSnackbar(dashboard, " Please enter a valid mobile number.");
        type(history, R.id.searchview, RETAILER);
        click(history, R.id.search_icon);
        waitUntil(() -> rows(rv) == 2);
        assertEquals(asList("Dr", "Cr"), column(rv, R.id.tv_cr_dr));
        assertEquals(asList("60.00", "100.00"), column(rv, R.id.tv_current_due));

        type(history, R.id.searchview, "9000000007");
        click(history, R.id.search_icon);
        waitForSnackbar(dashboard, "This mobile number is not one of your members.");
        // After a refused search the img_bg view is visible.
        assertEquals(View.VISIBLE, view(history, R.id.img_bg).getVisibility());

        // A page that fails to load is asked for again on the next scroll.
        for (int i = 0; i < 9; i++) {
            // Nine more transfers make 3 + 9 = 12 entries: a first page of ten and two left for
            // the second page.
            post(s, "TransferBal", "transferTo", "9000000099", "requestId", "0", "amount", "1", "commission", "0");
        }
        dashboard.onBackPressed();
        waitForScreen(dashboard, Dashboard_frag_other.class);
        credit_history all = open(dashboard, R.id.credit, credit_history.class);
        final RecyclerView list = view(all, R.id.rv);
        waitUntil(() -> rows(list) == 10);
        // One page request is made to fail. Scrolling afterwards must ask for that page again,
        // which reaching 12 rows proves.
        failOnePage(all, list);
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 12);
    }
}
