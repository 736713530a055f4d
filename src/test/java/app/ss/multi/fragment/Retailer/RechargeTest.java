/*
 * Drives the retailer's recharge screens end to end: prepaid, postpaid, DTH and datacard, each
 * opened from a home tile. A test logs in, opens a screen with open, fills and submits its fields,
 * then checks the balances on the Dashboard and which screen is shown. The plans and offers
 * pickers run as separate activities. The test builds each one from the intent the recharge screen
 * started, taps a row, and checks that the amount is written back into the recharge screen.
 * clickFor and tapRow are the shared steps that wait for a new message and make list rows
 * tappable.
 */
package app.ss.multi.fragment.Retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.ss.multi.Activity.Browse_Plans;
import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Activity.Offers;
import app.ss.multi.AppTest;
import app.ss.multi.R;

/** Prepaid, postpaid, DTH and datacard from the retailer's tiles, with plans and offers. */
public class RechargeTest extends AppTest {

    /** Opens a tile of the retailer home and waits for its screen. */
    static <T extends Fragment> T open(Dashboard dashboard, int tile, Class<T> type) {
        // The click runs on the Dashboard's own view tree, so the tile must be on the screen that
        // is currently shown. The returned fragment is whatever waitForScreen finds of the
        // requested type.
        dashboard.findViewById(tile).performClick();
        return waitForScreen(dashboard, type);
    }

    /** The operator names the screen's spinner offers. */
    static List<String> operators(Fragment screen) {
        Spinner spinner = view(screen, R.id.operator);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each spinner item is read as a map, and its "operatorName" entry gives the label.
            // The list keeps spinner order, so index 1 here is the item that setSelection(1) picks
            // later.
            names.add(((HashMap<?, ?>) spinner.getItemAtPosition(i)).get("operatorName").toString());
        }
        return names;
    }

    /** Clicks a view of the screen and waits for a new snackbar with the given text. */
    static void clickFor(Fragment screen, int id, final String message) {
        // Message views are looked for under the activity's decor view rather than the fragment's
        // view, because a snackbar is attached above the fragment.
        final View decor = screen.getActivity().getWindow().getDecorView();
        // The views that exist before the click are recorded so that only a view added after it
        // can match. Without this, clicking twice for the same text, as with "Mobile no. should be
        // of 10 digits." on submit and then on our_offer, would pass at once on the first
        // snackbar.
        final List<View> before = messageViews(decor, new ArrayList<View>());
        click(screen, id);
        waitUntil(() -> {
            for (View v : messageViews(decor, new ArrayList<View>())) {
                // A match needs a view that is not in the earlier snapshot and whose text equals
                // the message exactly. Any text that differs by even one character keeps the wait
                // going.
                if (!before.contains(v) && ((TextView) v).getText().toString().equals(message)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Walks the tree depth-first and adds every view whose id is R.id.tv to found. It returns that
     * same list, so each caller passes in a fresh one.
     */
    private static List<View> messageViews(View view, List<View> found) {
        if (view.getId() == R.id.tv) {
            found.add(view);
        }
        // The instanceof check sits in the loop condition, so a leaf view runs no iterations and
        // no cast happens.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            messageViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Lays out a list and taps the row view with the given id at the position. */
    static void tapRow(RecyclerView rv, int position, int rowId) {
        // A RecyclerView builds view holders only after it is measured and laid out. A fixed
        // 1080×1920 pass makes the rows near the top exist without a real window.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition gives null for a row outside the laid-out area, so
        // position must fall within what fits in 1920 pixels.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(rowId).performClick();
        idle();
    }

    @Test
    public void prepaidRechargeDebitsTheMainBalanceAndGoesHome() {
        Dashboard dashboard = loginAs(RETAILER);
        prepaid screen = open(dashboard, R.id.prepaid, prepaid.class);
        assertEquals("Prepaid Recharge", dashboard.heading.getText().toString());
        assertEquals(Arrays.asList("Airtel", "Jio", "Vi"), operators(screen));

        ((Spinner) view(screen, R.id.operator)).setSelection(1);
        type(screen, R.id.number, "9876543210");
        type(screen, R.id.amount, "150");
        click(screen, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_retailer.class);
        waitForSnackbar(dashboard, "Recharge of Rs 150.00 for 9876543210 successful.");
        // The main balance starts at 1000.00, as the refusal test shows, so 1000 − 150 = 850.00.
        // ubalance stays at 500.00 because a prepaid recharge does not touch it.
        assertEquals("850.00", dashboard.balance.getText().toString());
        assertEquals("500.00", dashboard.ubalance.getText().toString());
        // An empty back stack means the recharge screen was replaced rather than stacked under the
        // home screen.
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void prepaidReplyAfterLeavingTheScreenStillUpdatesTheBalance() {
        Dashboard dashboard = loginAs(RETAILER);
        prepaid screen = open(dashboard, R.id.prepaid, prepaid.class);
        ((Spinner) view(screen, R.id.operator)).setSelection(1);
        type(screen, R.id.number, "9876543210");
        type(screen, R.id.amount, "150");
        // The screen is left before the server answers. The reply must still debit the balance and
        // must not bring the recharge screen back.
        leaveBeforeReply(screen, R.id.submit);
        waitUntil(() -> dashboard.balance.getText().toString().equals("850.00"));
        assertTrue(shown(dashboard) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void prepaidRefusesMissingFieldsAndShowsTheServersRefusal() {
        Dashboard dashboard = loginAs(RETAILER);
        prepaid screen = open(dashboard, R.id.prepaid, prepaid.class);
        clickFor(screen, R.id.submit, "Please enter your mobile number.");
        type(screen, R.id.number, "98765");
        clickFor(screen, R.id.submit, "Mobile no. should be of 10 digits.");
        // our_offer applies the same 10-digit rule as submit. clickFor ignores the snackbar from
        // the step before, so this one has to be newly shown.
        clickFor(screen, R.id.our_offer, "Mobile no. should be of 10 digits.");
        type(screen, R.id.number, "9876543210");
        clickFor(screen, R.id.submit, "Please enter some amount.");
        type(screen, R.id.amount, "5000");
        // 5000 is more than the 1000.00 balance. The request is refused, the screen stays, and the
        // balance is unchanged.
        clickFor(screen, R.id.submit, "Insufficient balance.");
        assertTrue(shown(dashboard) instanceof prepaid);
        assertEquals("1000.00", dashboard.balance.getText().toString());
    }

    @Test
    public void browsePlansPicksAZoneShowsCategoriesAndFillsTheAmountOrTellsWhyNot() {
        Dashboard dashboard = loginAs(RETAILER);
        prepaid screen = open(dashboard, R.id.prepaid, prepaid.class);
        click(screen, R.id.browse);
        // Robolectric records a started activity instead of launching it, so the test takes the
        // intent and builds Browse_Plans from it itself.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("ATP", intent.getStringExtra("PlanCode"));
        Browse_Plans plans = Robolectric.buildActivity(Browse_Plans.class, intent).setup().get();
        // The category scroll stays hidden until a zone is tapped.
        assertEquals(View.GONE, plans.linear_scroll.getVisibility());

        RecyclerView zones = plans.findViewById(R.id.rv);
        tapRow(zones, 4, R.id.zone_row); // Delhi NCR
        final LinearLayout tabs = plans.findViewById(R.id.tabs);
        waitUntil(() -> tabs.getChildCount() > 0);
        assertEquals(View.VISIBLE, plans.linear_scroll.getVisibility());
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            captions.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Full Talktime", "Data", "Combo"), captions);

        // Tab 2 is "Combo", which holds a single plan.
        tabs.getChildAt(2).performClick();
        idle();
        RecyclerView rows = plans.findViewById(R.id.rv);
        assertEquals(1, rows.getAdapter().getItemCount());
        tapRow(rows, 0, R.id.plan_row);
        // prepaid.amount is read from the class, not from screen. The picked plan's 299 is written
        // into that field, and the picker finishes itself.
        assertEquals("299", prepaid.amount.getText().toString());
        assertTrue(plans.isFinishing());

        ((Spinner) view(screen, R.id.operator)).setSelection(2);
        idle();
        click(screen, R.id.browse);
        Browse_Plans none = Robolectric.buildActivity(Browse_Plans.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        tapRow((RecyclerView) none.findViewById(R.id.rv), 0, R.id.zone_row);
        // The refusal appears on the plans activity itself, so the snackbar is looked for there
        // rather than on the Dashboard.
        waitForSnackbar(none, "No plans found for this operator and circle.");
    }

    @Test
    public void offersForTheNumberFillTheAmountOrTellWhyNot() {
        Dashboard dashboard = loginAs(RETAILER);
        prepaid screen = open(dashboard, R.id.prepaid, prepaid.class);
        type(screen, R.id.number, "9876543210");
        click(screen, R.id.our_offer);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("9876543210", intent.getStringExtra("mobile_no"));
        Offers offers = Robolectric.buildActivity(Offers.class, intent).setup().get();
        final RecyclerView rows = offers.findViewById(R.id.rv);
        // The adapter is set only once the offers reply arrives, so the test waits for it before
        // counting rows.
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 of the two offers fills 399 into the prepaid amount.
        tapRow(rows, 1, R.id.plan_row);
        assertEquals("399", prepaid.amount.getText().toString());
        assertTrue(offers.isFinishing());

        ((Spinner) view(screen, R.id.operator)).setSelection(2);
        idle();
        click(screen, R.id.our_offer);
        final Offers none = Robolectric.buildActivity(Offers.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        final TextView message = none.findViewById(R.id.message);
        // With no offers for the operator, the activity shows its message view instead of a list.
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No offers for this number.", message.getText().toString());
    }

    @Test
    public void postpaidPaysFromTheMainBalance() {
        Dashboard dashboard = loginAs(RETAILER);
        postpaid screen = open(dashboard, R.id.postpaid, postpaid.class);
        assertEquals("Postpaid Recharge", dashboard.heading.getText().toString());
        assertEquals(Arrays.asList("Airtel Postpaid", "Jio Postpaid"), operators(screen));
        clickFor(screen, R.id.submit, "Please enter your mobile number.");
        // Nine digits fail the same 10-digit rule as on prepaid.
        type(screen, R.id.number, "987654321");
        clickFor(screen, R.id.submit, "Mobile no. should be of 10 digits.");
        type(screen, R.id.number, "9876543210");
        clickFor(screen, R.id.submit, "Please enter some amount.");
        type(screen, R.id.amount, "499");
        click(screen, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_retailer.class);
        // 1000 − 499 = 501.00. ubalance again stays at 500.00.
        assertEquals("501.00", dashboard.balance.getText().toString());
        assertEquals("500.00", dashboard.ubalance.getText().toString());
    }

    @Test
    public void dthCustomerInfoShowsTheCustomerAndRechargeGoesHome() {
        Dashboard dashboard = loginAs(RETAILER);
        dth screen = open(dashboard, R.id.dth_, dth.class);
        assertEquals("DTH Recharge", dashboard.heading.getText().toString());
        assertEquals(Arrays.asList("Tata Play", "Dish TV"), operators(screen));
        type(screen, R.id.number, "1012345678");
        click(screen, R.id.our_offer);
        // Both the type and isShowing are checked because an earlier dialog could still be the
        // latest one.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof dth.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // name, plan and close are static fields of dth.AlertDialog, which hold the views of the
        // dialog that was last shown.
        assertTrue(dth.AlertDialog.name.getText().toString().contains("Anil Kumar"));
        assertTrue(dth.AlertDialog.plan.getText().toString().contains("Hindi Value Sports"));
        dth.AlertDialog.close.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(screen, R.id.amount, "349");
        click(screen, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_retailer.class);
        // 1000 − 349 = 651.00, so the customer info lookup debited nothing.
        assertEquals("651.00", dashboard.balance.getText().toString());
    }

    @Test
    public void dthRechargeTellsOfAFailedRequestAndItsReplyAfterLeavingUpdatesTheBalance() {
        Dashboard dashboard = loginAs(RETAILER);
        dth screen = open(dashboard, R.id.dth_, dth.class);
        type(screen, R.id.number, "1012345678");
        type(screen, R.id.amount, "349");
        // While the server is down, the request fails. The failure message must appear and the
        // loader must be dismissed.
        server.setDown(true);
        clickFor(screen, R.id.submit, "Unable to reach the server.");
        assertFalse(screen.loader.isShowing());
        server.setDown(false);
        // The server is back up, and the same form is submitted again, this time leaving before
        // the reply.
        leaveBeforeReply(screen, R.id.submit);
        waitUntil(() -> dashboard.balance.getText().toString().equals("651.00"));
        assertTrue(shown(dashboard) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void dthRefusesBadCustomerIdsAndBrowsesItsPlans() {
        Dashboard dashboard = loginAs(RETAILER);
        dth screen = open(dashboard, R.id.dth_, dth.class);
        // With an empty field, our_offer and submit give different messages.
        clickFor(screen, R.id.our_offer, "Please enter your mobile number.");
        clickFor(screen, R.id.submit, "Please enter your customer Id.");
        // Five digits and seventeen digits are both refused as invalid. Six digits pass, so the
        // next message is about the amount.
        type(screen, R.id.number, "12345");
        clickFor(screen, R.id.our_offer, "Please enter a valid customer Id.");
        type(screen, R.id.number, "12345678901234567");
        clickFor(screen, R.id.submit, "Please enter a valid customer Id.");
        type(screen, R.id.number, "123456");
        clickFor(screen, R.id.submit, "Please enter some amount.");

        click(screen, R.id.browse);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The DTH screen sends its own plan code and also a "searchbar" extra set to "dth".
        assertEquals("TTV", intent.getStringExtra("PlanCode"));
        assertEquals("dth", intent.getStringExtra("searchbar"));
        Browse_Plans plans = Robolectric.buildActivity(Browse_Plans.class, intent).setup().get();
        // The zone list drawn again lists each zone once.
        Fragment zones = plans.getSupportFragmentManager().findFragmentById(R.id.frame);
        int count = ((RecyclerView) plans.findViewById(R.id.rv)).getAdapter().getItemCount();
        // commitNow runs the detach and attach at once, so the row count can be read again on the
        // next line.
        plans.getSupportFragmentManager().beginTransaction().detach(zones).commitNow();
        plans.getSupportFragmentManager().beginTransaction().attach(zones).commitNow();
        assertEquals(count, ((RecyclerView) plans.findViewById(R.id.rv)).getAdapter().getItemCount());
        tapRow((RecyclerView) plans.findViewById(R.id.rv), 0, R.id.zone_row);
        final ViewGroup tabs = plans.findViewById(R.id.tabs);
        waitUntil(() -> tabs.getChildCount() > 0);
        // In DTH plans, row 0 puts 349 into this screen's amount field. That value is read through
        // view(screen, …), not through a static.
        tapRow((RecyclerView) plans.findViewById(R.id.rv), 0, R.id.plan_row);
        assertEquals("349", ((EditText) view(screen, R.id.amount)).getText().toString());
    }

    @Test
    public void datacardOpensWithItsTitle() {
        Dashboard dashboard = loginAs(RETAILER);
        // Only the heading is checked for datacard.
        open(dashboard, R.id.data_card, datacard.class);
        assertEquals("Datacard Recharge", dashboard.heading.getText().toString());
    }
}
