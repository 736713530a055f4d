/*
 * Tests the retailer's recharge report, complaint and operator margin screens against records
 * created directly on the server through the base class's recharge calls. The report loads ten
 * rows per page and has a mobile tab, a utility tab, a search by number, pull-to-refresh and a
 * complaint action on each row. A complaint's result feeds back into the report and into the
 * complaint list. The report's chosen tab is kept in a static field, so it is cleared before each
 * test.
 */
package app.ss.multi.fragment.Retailer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.R;
import app.ss.multi.fragment.ReportsTestBase;

public class RechargeReportTest extends ReportsTestBase {

    @Before
    public void freshProcess() {
        // The report keeps its last tab in a static; each test starts as a fresh app does.
        frag_recharge_history_retailer.request_for = null;
    }

    private static frag_recharge_history_retailer report(Dashboard dashboard) {
        return open(dashboard, R.id.recharge_report, frag_recharge_history_retailer.class);
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no public call to start a refresh, so its private listener is
        // read by reflection and called the way a user's pull would trigger it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    /** Searches the report for one number and waits for its single row. */
    private static void searchFor(frag_recharge_history_retailer report, RecyclerView rv, String number) {
        type(report, R.id.searchview, number);
        click(report, R.id.search_icon);
        // The search counts as done once exactly one row shows, so the number passed in must match
        // a single recharge.
        waitUntil(() -> rows(rv) == 1);
    }

    /** The first page of ten rows shows, and scrolling to its end adds the rest, each once. */
    private static void pagesAllRows(RecyclerView rv, List<String> numbers) {
        // Ten rows make the first page; later pages load only once the list is scrolled to its
        // end.
        waitUntil(() -> rows(rv) == 10);
        scrollToEnd(rv);
        waitUntil(() -> rows(rv) == numbers.size());
        // Comparing the whole ordered column catches both a missing page and a page added twice.
        assertEquals(numbers, column(rv, R.id.tv_mobile_number));
    }

    @Test
    public void reportPagesBothTabsOnScrollRefreshesAndRemembersTheTab() throws Exception {
        Dashboard dashboard = loginAs(RETAILER);
        // 12 mobile recharges make one full page plus two rows, and 11 bills make a page plus one.
        // The mobile numbers run from 9800000000 to 9800000011, newest first.
        List<String> mobiles = recharge("1", "98000000", 12);
        List<String> bills = recharge("8", "CP1000", 11);

        frag_recharge_history_retailer report = report(dashboard);
        final RecyclerView rv = view(report, R.id.rv);
        pagesAllRows(rv, mobiles);

        // A refresh or a tab after a search lists the full report again, and scrolling pages it.
        searchFor(report, rv, mobiles.get(0));
        pullToRefresh((SwipeRefreshLayout) view(report, R.id.swipe_refresh_layout));
        pagesAllRows(rv, mobiles);

        // A page that fails to load is asked for again on the next scroll.
        searchFor(report, rv, mobiles.get(0));
        click(report, R.id.defaulttab);
        // Switching tabs after a search reloads the first page of ten.
        waitUntil(() -> rows(rv) == 10);
        // The second page is requested while the server is down. pagesAllRows then expects the
        // next scroll to fetch it and bring the list to exactly 12 rows.
        failOnePage(report, rv);
        pagesAllRows(rv, mobiles);

        searchFor(report, rv, mobiles.get(0));
        click(report, R.id.utility);
        // The utility tab hides the search bar, so the earlier search does not carry over to it.
        assertEquals(View.GONE, view(report, R.id.search_bar).getVisibility());
        pagesAllRows(rv, bills);
        // The recharges made with operator "8" are listed as ELECTRICITY on this tab.
        assertEquals(Collections.nCopies(11, "ELECTRICITY"), column(rv, R.id.tv_operator_name));

        // Opened again, the report shows the tab last chosen.
        dashboard.onBackPressed();
        // report opens the screen again from its tile; with request_for still set by the utility
        // click, the screen shows the bill tab.
        final RecyclerView again = view(report(dashboard), R.id.rv);
        waitUntil(() -> rows(again) == 10);
        // Bills are listed newest first, so the first page is the first ten entries of the list
        // recharge returned.
        assertEquals(bills.subList(0, 10), column(again, R.id.tv_mobile_number));
    }

    @Test
    public void searchByNumberChecksTheNumberAndShowsItsRecharges() throws Exception {
        Dashboard dashboard = loginAs(RETAILER);
        recharge("1", "98111111", 2);
        recharge("2", "98222222", 1);
        frag_recharge_history_retailer report = report(dashboard);
        final RecyclerView rv = view(report, R.id.rv);
        // All three recharges fit on one page.
        waitUntil(() -> rows(rv) == 3);

        // A five-digit number is refused with a message instead of being searched.
        type(report, R.id.searchview, "12345");
        click(report, R.id.search_icon);
        waitForSnackbar(dashboard, "Please enter a valid number.");

        TextView search = view(report, R.id.searchview);
        // The keyboard's search action runs the same search as the icon. 9811111101 is the second
        // of the numbers made with prefix 98111111.
        search.setText("9811111101");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows(rv) == 1);
        assertEquals(asList("9811111101"), column(rv, R.id.tv_mobile_number));

        type(report, R.id.searchview, "9833333333");
        click(report, R.id.search_icon);
        waitForSnackbar(dashboard, "No record found.");
        // A search with no result empties the list rather than keeping the old rows.
        assertEquals(0, rows(rv));
    }

    @Test
    public void complaintFromAReportRowReturnsToTheReportAndIsListed() throws Exception {
        Dashboard dashboard = loginAs(RETAILER);
        // The complaint list starts empty for this user.
        open(dashboard, R.id.complain_list_ret, complaint_list_retailer.class);
        waitForSnackbar(dashboard, "No record found.");

        recharge("1", "98444444", 1);
        final RecyclerView rv = view(report(dashboard), R.id.rv);
        waitUntil(() -> rows(rv) == 1);
        View row = row(rv, 0);
        // The row's recharge id is kept, to check later that it is passed to the form and then
        // listed.
        String rechargeId = ((TextView) row.findViewById(R.id.tv_recharge_id)).getText().toString();
        assertEquals("Not raised", ((TextView) row.findViewById(R.id.tv_complain_record)).getText().toString());
        row.findViewById(R.id.complain_action).performClick();
        complain_retailer form = waitForScreen(dashboard, complain_retailer.class);
        assertEquals(rechargeId, form.getArguments().getString("recharge_id"));

        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter complain.");
        // Whitespace alone gets past the empty check but is refused with a second message.
        type(form, R.id.complain, "   ");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Write the complaint.");
        assertTrue(shown(dashboard) instanceof complain_retailer);

        type(form, R.id.complain, "Recharge not received");
        click(form, R.id.submit);
        final RecyclerView back = view(waitForScreen(dashboard, frag_recharge_history_retailer.class), R.id.rv);
        waitUntil(() -> rows(back) == 1);
        assertEquals(asList("Raised"), column(back, R.id.tv_complain_record));
        // A row whose complaint is raised loses its complaint action.
        assertEquals(View.GONE, row(back, 0).findViewById(R.id.complain_action).getVisibility());

        // Offline, the form says so and is not left behind a loader.
        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline step.
        NetworkInfo network = cm.getActiveNetworkInfo();
        recharge("1", "98444445", 1);
        pullToRefresh((SwipeRefreshLayout) view(shown(dashboard), R.id.swipe_refresh_layout));
        // The new recharge is row 0, newest first, so its complaint action is still shown.
        waitUntil(() -> rows(back) == 2);
        row(back, 0).findViewById(R.id.complain_action).performClick();
        complain_retailer second = waitForScreen(dashboard, complain_retailer.class);
        type(second, R.id.complain, "Recharge not received");
        // Clearing the active network makes the form report no connection, and the loader must not
        // stay up.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(second, R.id.submit);
        waitForSnackbar(dashboard, "No Internet Connection");
        assertFalse(second.loader.isShowing());
        shadowOf(cm).setActiveNetworkInfo(network);

        // Its reply after the user has left leaves the user where they went.
        leaveBeforeReply(second, R.id.submit, frag_recharge_history_retailer.class);

        final RecyclerView list = view(open(dashboard, R.id.complain_list_ret, complaint_list_retailer.class), R.id.rv);
        waitUntil(() -> rows(list) == 2);
        // The second complaint was stored even though the user had left its form, so the list
        // holds both complaints.
        assertTrue(column(list, R.id.tv_recharge_id).contains(rechargeId));
        assertEquals(asList("Recharge not received", "Recharge not received"), column(list, R.id.tv_complain));
    }

    @Test
    public void operatorsMarginSumsTheRechargesOfADateRange() throws Exception {
        Dashboard dashboard = loginAs(RETAILER);
        recharge("1", "98555555", 2);
        recharge("2", "98555556", 1);
        operators_commission margin = open(dashboard, R.id.operators_comm, operators_commission.class);
        final RecyclerView rv = view(margin, R.id.rv);

        click(margin, R.id.search);
        waitForSnackbar(dashboard, "Please enter a valid date.");
        dates(margin, today(), today());
        click(margin, R.id.search);
        waitUntil(() -> rows(rv) == 2);
        // Airtel's 20.00 is the two Rs 10 recharges made with operator "1"; Jio's 10.00 is the one
        // made with operator "2".
        assertEquals(asList("Airtel", "Jio"), column(rv, R.id.tv_operator_name));
        assertEquals(asList("20.00", "10.00"), column(rv, R.id.tv_recharge_amount));
        assertEquals(asList("0.50", "0.20"), column(rv, R.id.tv_commission_amount));

        // Child views exist only after layout, so the test waits for both rows to be laid out
        // before running the next search.
        waitUntil(() -> rv.getChildCount() == 2);
        dates(margin, "01-01-2020", "31-01-2020");
        click(margin, R.id.search);
        waitForSnackbar(dashboard, "No record found.");
        // A date range with no recharges clears the rows that were already laid out.
        waitUntil(() -> rv.getChildCount() == 0);
    }
}
