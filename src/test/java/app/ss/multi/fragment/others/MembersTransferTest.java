/*
 * Robolectric tests for the distributor's member screens: the add-member form, the paged and
 * searchable member list, sending balance and reverting balance on the default and utility tabs.
 * Screens are opened from home tiles or the drawer. The RecyclerView is measured and laid out by
 * hand before rows are read, because the test never lays it out on its own. Suggestion checks wait
 * for a particular adapter class, since the same AutoCompleteTextView swaps adapters depending on
 * what is typed. Balance checks read the dashboard's balance (default) and ubalance (utility)
 * after each reply, which sets the expected totals. The last test logs in as a second distributor
 * to cover the case with no commission.
 */
package app.ss.multi.fragment.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.AppTest;
import app.ss.multi.R;
import app.ss.multi.adapters.common.suggestion_adapter;
import app.ss.multi.adapters.common.suggestion_adapter_name;

/**
 * Starting balances implied by the asserts are 5000.00 on the default tab and 3000.00 on the
 * utility tab for DISTRIBUTOR.
 */
public class MembersTransferTest extends AppTest {

    /** A distributor with commissionType "0" and one member, 9000000007. */
    private static final String DISTRIBUTOR_NO_COMMISSION = "9000000006";

    /**
     * Measures and lays out the list at an exact 1080x1920 on each call. RecyclerView only creates
     * and binds view holders during layout, so without this the row lookups would find nothing.
     */
    private static RecyclerView list(Fragment screen) {
        RecyclerView rv = view(screen, R.id.rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static int rows(Fragment screen) {
        RecyclerView rv = list(screen);
        // A list with no adapter yet counts as 0 rows, so waitUntil can poll before the first page
        // arrives.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static View row(Fragment screen, int position) {
        // The scroll is applied by the layout in the second list() call, which is why list() is
        // called twice. After it, the holder for the position exists.
        list(screen).scrollToPosition(position);
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cell(Fragment screen, int position, int id) {
        return ((TextView) row(screen, position).findViewById(id)).getText().toString();
    }

    /** Opens a home tile of the distributor's dashboard and waits for its screen. */
    private static <T extends Fragment> T tile(Dashboard dashboard, int id, Class<T> screen) {
        // Going home first makes the tile grid the shown fragment, so the tile id is looked up in
        // its view.
        dashboard.findViewById(R.id.home_ll).performClick();
        shown(dashboard).getView().findViewById(id).performClick();
        return waitForScreen(dashboard, screen);
    }

    private static ListAdapter suggestions(AutoCompleteTextView field, String typed, Class<?> kind) {
        field.setText(typed);
        // The adapter class is checked as well as the count, because typing switches between the
        // name and mobile adapters. The previous adapter could otherwise satisfy the wait.
        waitUntil(() -> kind.isInstance(field.getAdapter()) && field.getAdapter().getCount() > 0);
        return field.getAdapter();
    }

    private static void addMember(Dashboard dashboard, String name, String mobile) {
        // Fills each required field with a fixed address and pin, so only the name and a new
        // mobile vary per call.
        add_member form = tile(dashboard, R.id.add_user, add_member.class);
        type(form, R.id.name, name);
        type(form, R.id.mobile, mobile);
        type(form, R.id.address, "1 New Road");
        type(form, R.id.pin, "110005");
        click(form, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_other.class);
    }

    @Test
    public void addedMembersAreListedPagedSearchedAndOpenRevert() {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        dashboard.findViewById(R.id.member_reg).performClick();
        add_member form = waitForScreen(dashboard, add_member.class);
        // The clicks below fix the check order: name, mobile present, mobile length, address, pin
        // present, pin length, then the server's duplicate check.
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter name.");
        type(form, R.id.name, "New Shop 0");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter mobile number.");
        type(form, R.id.mobile, "91000");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Mobile no. should be of 10 digits.");
        // RETAILER passes the local checks but is already registered, which only the server
        // reports after the pin is valid.
        type(form, R.id.mobile, RETAILER);
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter address.");
        type(form, R.id.address, "1 New Road");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter pin number.");
        type(form, R.id.pin, "1100");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "The Pin number must be at least 6 characters in length.");
        type(form, R.id.pin, "110005");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "This mobile number is already registered.");
        type(form, R.id.mobile, "9100000000");
        click(form, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_other.class);
        waitForSnackbar(dashboard, "Member New Shop 0 added. The password was sent to 9100000000.");
        for (int i = 1; i <= 10; i++) {
            // %02d gives 9100000001 to 9100000010, all distinct from the 9100000000 added above.
            addMember(dashboard, "New Shop " + i, String.format("91000000%02d", i));
        }

        // 12 members, newest first, ten to a page: scrolling to the end loads the last two.
        dashboard.findViewById(R.id.member_list).performClick();
        final frag_user_list members = waitForScreen(dashboard, frag_user_list.class);
        // Twelve members are the retailer plus 11 new shops. Newest first, "New Shop 10" is row 0
        // and the retailer is row 11.
        waitUntil(() -> rows(members) == 10);
        assertEquals("New Shop 10", cell(members, 0, R.id.tv_company));
        // Scrolling by far more than the list height reaches its end and triggers the next page.
        list(members).scrollBy(0, 100000);
        waitUntil(() -> rows(members) == 12);
        assertEquals("Gupta Mobile Shop", cell(members, 11, R.id.tv_company));

        AutoCompleteTextView search = view(members, R.id.searchview);
        // Letters bring up name suggestions, while digits switch the same field to mobile
        // suggestions.
        ListAdapter byName = suggestions(search, "Gupta", suggestion_adapter_name.class);
        assertEquals(1, byName.getCount());
        assertEquals("Gupta Mobile Shop", byName.getItem(0));
        ListAdapter byMobile = suggestions(search, "90000", suggestion_adapter.class);
        assertEquals(RETAILER, byMobile.getItem(0));

        search.setText(RETAILER);
        click(members, R.id.search_icon);
        waitUntil(() -> rows(members) == 1);
        // A search's rows are not followed by unfiltered pages when scrolled.
        search.setText("Shop");
        click(members, R.id.search_icon);
        // "Shop" matches all 12 company names, 11 "New Shop" entries and "Gupta Mobile Shop", so
        // the result already has the full count.
        waitUntil(() -> rows(members) == 12);
        list(members).scrollBy(0, 100000);
        // The loading row stays invisible after scrolling a search result, so no further page is
        // requested.
        assertEquals(View.INVISIBLE, view(members, R.id.loadItemsLayout_recyclerView).getVisibility());
        assertEquals("Gupta Mobile Shop", cell(members, 11, R.id.tv_company));
        // Reverting from a row opens the revert form with that member's mobile filled in and
        // locked.
        row(members, 11).findViewById(R.id.btn_revert).performClick();
        revert_balance revert = waitForScreen(dashboard, revert_balance.class);
        EditText mobile = view(revert, R.id.mobile);
        assertEquals(RETAILER, mobile.getText().toString());
        assertFalse(mobile.isEnabled());
    }

    @Test
    public void sendBalanceWithCommissionThenUtilityFollowsTheServer() {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        Balance_transfer form = tile(dashboard, R.id.send_balance, Balance_transfer.class);
        // For this distributor the commission field shows on the default tab.
        assertEquals(View.VISIBLE, view(form, R.id.cmssn).getVisibility());
        AutoCompleteTextView mobile = view(form, R.id.mobile);
        assertEquals(RETAILER, suggestions(mobile, "9000", suggestion_adapter.class).getItem(0));
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter some amount.");
        type(form, R.id.amount, "100");
        type(form, R.id.remark, "float");
        click(form, R.id.submit);
        // The mobile field still holds "9000" from the suggestion check, which matches no member.
        waitForSnackbar(dashboard, "This mobile number is not one of your members.");
        mobile.setText(RETAILER);
        // 9000 is more than the 5000.00 default balance.
        type(form, R.id.amount, "9000");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Insufficient balance.");
        type(form, R.id.amount, "100");
        type(form, R.id.cmssn, "2");
        click(form, R.id.submit);
        // The commission is added to the amount: 100 + 2 = 102.00 is sent, and the balance drops
        // from 5000.00 to 4898.00.
        waitForSnackbar(dashboard, "Rs 102.00 transferred to Gupta Mobile Shop.");
        waitForScreen(dashboard, Dashboard_frag_other.class);
        assertEquals("4898.00", dashboard.balance.getText().toString());

        form = tile(dashboard, R.id.send_balance, Balance_transfer.class);
        click(form, R.id.utility);
        // The utility tab hides the commission field.
        assertEquals(View.GONE, view(form, R.id.cmssn).getVisibility());
        ((EditText) view(form, R.id.mobile)).setText(RETAILER);
        type(form, R.id.amount, "50");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Rs 50.00 transferred to Gupta Mobile Shop.");
        // 3000.00 − 50 = 2950.00 on the utility balance, while the default balance keeps its
        // earlier 4898.00.
        assertEquals("2950.00", dashboard.ubalance.getText().toString());
        assertEquals("4898.00", dashboard.balance.getText().toString());
    }

    @Test
    public void revertBalanceOnBothTabsFollowsTheServer() {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        revert_balance form = tile(dashboard, R.id.revert, revert_balance.class);
        // The amount is checked before the mobile.
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter some amount.");
        type(form, R.id.amount, "5000");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Please enter mobile number.");
        AutoCompleteTextView mobile = view(form, R.id.mobile);
        // On this form a name prefix gives the mobile adapter, whose item is the retailer's
        // number.
        assertEquals(RETAILER, suggestions(mobile, "Gupta", suggestion_adapter.class).getItem(0));
        mobile.setText(RETAILER);
        click(form, R.id.submit);
        // 5000 is more than the retailer holds, and only the server can report that.
        waitForSnackbar(dashboard, "The member's balance is lower than the amount.");
        type(form, R.id.amount, "100");
        click(form, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_other.class);
        waitForSnackbar(dashboard, "Rs 100.00 reverted from Gupta Mobile Shop.");
        // A revert adds to the distributor: 5000.00 + 100 = 5100.00.
        assertEquals("5100.00", dashboard.balance.getText().toString());

        form = tile(dashboard, R.id.revert, revert_balance.class);
        click(form, R.id.utility);
        // Used here to type the retailer's number and wait until its suggestions are loaded.
        suggestions(view(form, R.id.mobile), RETAILER, suggestion_adapter.class);
        type(form, R.id.amount, "50");
        click(form, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_other.class);
        waitForSnackbar(dashboard, "Rs 50.00 reverted from Gupta Mobile Shop.");
        // The loader from the form the reply answered is dismissed even though the screen has
        // already changed.
        assertFalse(form.loader.isShowing());
        // 3000.00 + 50 = 3050.00 on the utility balance.
        assertEquals("3050.00", dashboard.ubalance.getText().toString());
    }

    @Test
    public void withoutCommissionTypeOneTheDefaultTabNeverTakesACommission() {
        // Logs in with this distributor's own password. The third argument is passed as null.
        Dashboard dashboard = loginAs(DISTRIBUTOR_NO_COMMISSION, "dist456", null);
        revert_balance revert = tile(dashboard, R.id.revert, revert_balance.class);
        click(revert, R.id.utility);
        click(revert, R.id.defaulttab);
        // Returning to the default tab does not bring back the commission field for this
        // distributor.
        assertEquals(View.GONE, view(revert, R.id.cmssn).getVisibility());

        Balance_transfer form = tile(dashboard, R.id.send_balance, Balance_transfer.class);
        assertEquals(View.GONE, view(form, R.id.cmssn).getVisibility());
        click(form, R.id.utility);
        click(form, R.id.defaulttab);
        assertEquals(View.GONE, view(form, R.id.cmssn).getVisibility());
        ((EditText) view(form, R.id.mobile)).setText("9000000007");
        type(form, R.id.amount, "100");
        // A commission typed into the hidden field is not charged: exactly Rs 100.00 is sent, not
        // 105.
        type(form, R.id.cmssn, "5");
        click(form, R.id.submit);
        waitForSnackbar(dashboard, "Rs 100.00 transferred to Rao Mobile Point.");
        assertEquals("3900.00", dashboard.balance.getText().toString());
    }
}
