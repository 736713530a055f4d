/*
 * Checks the list reports that sit on top of ReportsTestBase: the ledger, the received-balance
 * report, messages, margin rates and API operator codes. A test makes data through the server,
 * opens the report from a tile, then reads rows and columns of its RecyclerView. The ledger and
 * received-balance reports need a date range and a search, and they page in groups of 10. Each tab
 * has its own list. The margin-rate and operator-code tests open another screen, go back, and
 * check that the list is not doubled.
 */
package app.ss.multi.fragment.common;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.List;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.R;
import app.ss.multi.fragment.APIuser.operator_code;
import app.ss.multi.fragment.ReportsTestBase;

public class LedgerTest extends ReportsTestBase {

    @Test
    public void ledgerSearchesADateRangeFromTheFirstPageAndListsUtilityAtOnce() throws Exception {
        Dashboard dashboard = loginAs(RETAILER);
        // Twelve recharges is more than one page of 10, so two rows must arrive on scroll.
        recharge("1", "98777777", 12);
        // The returned bills are in the order the utility page lists them, as the subList check
        // shows.
        List<String> bills = recharge("8", "CP3000", 11);
        ledger_report_ ledger = open(dashboard, R.id.ll_accreport, ledger_report_.class);
        final RecyclerView rv = view(ledger, R.id.rv);

        click(ledger, R.id.search);
        waitForSnackbar(dashboard, "Please enter a valid date.");
        dates(ledger, today(), today());
        click(ledger, R.id.search);
        // The first page holds 10 of the 12 rows.
        waitUntil(() -> rows(rv) == 10);
        assertEquals("9877777711", column(rv, R.id.tv_mobile_number).get(0));
        assertEquals("880.00", column(rv, R.id.tv_user_balance).get(0));
        // A page that fails to load is asked for again on the next scroll, on both tabs.
        failOnePage(ledger, rv);
        scrollToEnd(rv);
        waitUntil(() -> rows(rv) == 12);

        // A new search starts again at the first page.
        click(ledger, R.id.search);
        waitUntil(() -> rows(rv) == 10);
        assertEquals("9877777711", column(rv, R.id.tv_mobile_number).get(0));

        click(ledger, R.id.utility);
        // The utility tab hides the date bar and loads its rows without a search.
        assertEquals(View.GONE, view(ledger, R.id.searchbar).getVisibility());
        waitUntil(() -> rows(rv) == 10);
        assertEquals(bills.subList(0, 10), column(rv, R.id.tv_mobile_number));
        assertEquals("10.00", column(rv, R.id.tv_debit).get(0));
        assertEquals("390.00", column(rv, R.id.tv_final_amount).get(0));
        failOnePage(ledger, rv);
        scrollToEnd(rv);
        // 11 bills give one full page and one row after the scroll.
        waitUntil(() -> rows(rv) == 11);

        click(ledger, R.id.defaulttab);
        assertEquals(View.VISIBLE, view(ledger, R.id.searchbar).getVisibility());
        // Going back to the default tab clears the list until the next search.
        assertEquals(0, rows(rv));
    }

    @Test
    public void ledgerTileShowsTheDistributorsTransfers() throws Exception {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        transfersToTheRetailer(appSession());
        ledger_report_ ledger = open(dashboard, R.id.acc_report, ledger_report_.class);
        final RecyclerView rv = view(ledger, R.id.rv);
        dates(ledger, today(), today());
        click(ledger, R.id.search);
        // One transfer made today gives one row.
        waitUntil(() -> rows(rv) == 1);
        assertEquals(asList("Gupta Mobile Shop"), column(rv, R.id.tv_payment_to));
        assertEquals(asList("4900.00"), column(rv, R.id.tv_user_balance));
    }

    @Test
    public void receivedBalanceReportSearchesADateRangeOnBothTabs() throws Exception {
        transfersToTheRetailer(session(DISTRIBUTOR));
        Dashboard dashboard = loginAs(RETAILER);
        bRcvd_report report = open(dashboard, R.id.rcvd_balance, bRcvd_report.class);
        final RecyclerView rv = view(report, R.id.rv);

        click(report, R.id.search);
        waitForSnackbar(dashboard, "Please enter a valid date.");
        dates(report, today(), today());
        click(report, R.id.search);
        waitUntil(() -> rows(rv) == 1);
        assertEquals(asList("100.00"), column(rv, R.id.tv_amount));
        assertEquals(asList("Sharma Distributors"), column(rv, R.id.tv_company));

        click(report, R.id.utility);
        // Switching tabs empties the list, and the new tab needs its own dates and search.
        assertEquals(0, rows(rv));
        dates(report, today(), today());
        click(report, R.id.search);
        waitUntil(() -> column(rv, R.id.tv_amount).equals(asList("50.00")));

        // A range with no transfers shows "No record found." and leaves the list empty.
        dates(report, "01-01-2020", "31-01-2020");
        click(report, R.id.search);
        waitForSnackbar(dashboard, "No record found.");
        assertEquals(0, rows(rv));
    }

    @Test
    public void messagesListTheUsersNotifications() throws Exception {
        Dashboard dashboard = loginAs(RETAILER);
        final RecyclerView rv = view(open(dashboard, R.id.msg, messages.class), R.id.rv);
        waitUntil(() -> rows(rv) == 2);
        assertEquals(asList("Your outlet documents were verified.", "New DTH operators added."),
                column(rv, R.id.tv_notification));
    }

    @Test
    public void marginRateListsEachOperatorOnceAlsoWhenShownAgain() throws Exception {
        Dashboard dashboard = loginAs(RETAILER);
        RecyclerView rv = view(open(dashboard, R.id.commission_rate, margin_rate_.class), R.id.rv);
        waitUntil(() -> rows(rv) == 11);
        assertEquals("Airtel", column(rv, R.id.tv_operator_name).get(0));
        assertEquals("2.50", column(rv, R.id.tv_commission_percentage).get(0));

        open(dashboard, R.id.feedback, feedback.class);
        dashboard.onBackPressed();
        final RecyclerView again = view(waitForScreen(dashboard, margin_rate_.class), R.id.rv);
        // Waiting for any rows and then asserting exactly 11 makes a doubled list (22) fail
        // instead of being waited past.
        waitUntil(() -> rows(again) > 0);
        assertEquals(11, rows(again));
    }

    @Test
    public void operatorCodesListForTheApiUserOnceAlsoWhenShownAgain() throws Exception {
        Dashboard dashboard = loginAs(API_USER);
        // Same check as margin rates, on the API user's operator-code list.
        RecyclerView rv = view(open(dashboard, R.id.operator_code, operator_code.class), R.id.rv);
        waitUntil(() -> rows(rv) == 11);
        assertEquals("AT", column(rv, R.id.tv_recharge_operator_code).get(0));

        open(dashboard, R.id.msg, messages.class);
        dashboard.onBackPressed();
        final RecyclerView again = view(waitForScreen(dashboard, operator_code.class), R.id.rv);
        waitUntil(() -> rows(again) > 0);
        assertEquals(11, rows(again));
    }
}
