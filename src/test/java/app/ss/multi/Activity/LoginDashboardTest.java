/*
 * Drives Login and Dashboard end to end against the stub server that AppTest starts for each test.
 * Tests log in as the seeded users, then check the session stored in preferences, the fragment
 * shown in the Dashboard frame and the drawer items visible per user type, along with balance
 * refresh, logout, sharing, notification start and back-stack handling.
 */
package app.ss.multi.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.ss.multi.AppTest;
import app.ss.multi.Login.Login;
import app.ss.multi.R;
import app.ss.multi.fragment.APIuser.Dashboard_frag_api;
import app.ss.multi.fragment.Retailer.Dashboard_frag_retailer;
import app.ss.multi.fragment.Retailer.comingsoon;
import app.ss.multi.fragment.Retailer.prepaid;
import app.ss.multi.fragment.common.feedback;
import app.ss.multi.fragment.common.messages;
import app.ss.multi.fragment.others.Dashboard_frag_other;
import app.ss.multi.fragment.others.credit_history;

public class LoginDashboardTest extends AppTest {

    /**
     * Throws NullPointerException when the id is not in the Dashboard's layout, which fails the
     * test at the lookup.
     */
    private static int visibility(Dashboard dashboard, int id) {
        return dashboard.findViewById(id).getVisibility();
    }

    /**
     * The private preference file the tests read the session from after login: userId,
     * tokenNumber, authoKey, userType, currentBalance and parentId.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
    }

    @Test
    public void launcherOpensLoginWhichRefusesEmptyFieldsAndWrongPassword() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.ss.multi");
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
        // The checks run in order: empty mobile, then empty password, then a server refusal, so
        // each step fills one more field and expects the next message.
        login.findViewById(R.id.submit).performClick();
        waitForSnackbar(login, "Please enter your mobile number.");

        ((EditText) login.findViewById(R.id.mobile)).setText(RETAILER);
        login.findViewById(R.id.submit).performClick();
        waitForSnackbar(login, "Please enter password.");

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.submit).performClick();
        waitForSnackbar(login, "Invalid mobile number or password.");
        // A refused login starts no activity and leaves no userId stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(prefs().getString("userId", null));
    }

    @Test
    public void retailerLoginStoresSessionAndShowsRetailerHome() {
        Dashboard dashboard = loginAs(RETAILER);
        assertTrue(shown(dashboard) instanceof Dashboard_frag_retailer);
        assertNotNull(prefs().getString("tokenNumber", null));
        assertNotNull(prefs().getString("authoKey", null));
        assertEquals("Retailer", prefs().getString("userType", null));

        // The balance view shows the stored balance to two decimals, so a stored "1500" is
        // expected as "1500.00"; the expected text is built with String.format in the default
        // locale.
        String expected = String.format("%.2f", Float.parseFloat(prefs().getString("currentBalance", null)));
        assertEquals(expected, dashboard.balance.getText().toString());
        // No stored value is compared for the utility balance, only its shape: digits, a point,
        // two digits.
        assertTrue(dashboard.ubalance.getText().toString().matches("\\d+\\.\\d\\d"));

        // A retailer sees its recharge, payment request and complaint items, while member list,
        // operator codes and bank details stay hidden.
        assertEquals(View.VISIBLE, visibility(dashboard, R.id.recharge_report));
        assertEquals(View.VISIBLE, visibility(dashboard, R.id.payment_req));
        assertEquals(View.VISIBLE, visibility(dashboard, R.id.complain_list_ret));
        assertEquals(View.GONE, visibility(dashboard, R.id.member_list));
        assertEquals(View.GONE, visibility(dashboard, R.id.operator_code));
        assertEquals(View.GONE, visibility(dashboard, R.id.bank_detail));
    }

    @Test
    public void bankDetailsShowOnlyUnderTheAdmin() {
        Dashboard dashboard = loginAs(RETAILER_ADMIN);
        assertEquals("1", prefs().getString("parentId", null));
        assertEquals(View.VISIBLE, visibility(dashboard, R.id.bank_detail));
    }

    @Test
    public void apiUserHomeShowsTheNoticesAndItsDrawer() {
        Dashboard dashboard = loginAs(API_USER);
        assertTrue(shown(dashboard) instanceof Dashboard_frag_api);
        // The notices appear as TextView children of the flipper; at least one with text shows
        // that the API home filled them.
        ViewFlipper flipper = dashboard.findViewById(R.id.viewflipper);
        assertTrue(flipper.getChildCount() > 0);
        assertTrue(((TextView) flipper.getChildAt(0)).getText().length() > 0);
        assertEquals(View.VISIBLE, visibility(dashboard, R.id.operator_code));
        assertEquals(View.VISIBLE, visibility(dashboard, R.id.send_paymnt_request));
        assertEquals(View.GONE, visibility(dashboard, R.id.member_list));
    }

    @Test
    public void distributorHomeShowsTilesAndItsDrawer() {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        assertTrue(shown(dashboard) instanceof Dashboard_frag_other);
        assertEquals(View.VISIBLE, visibility(dashboard, R.id.member_list));
        assertEquals(View.VISIBLE, visibility(dashboard, R.id.rcvd_payment_request));
        assertEquals(View.GONE, visibility(dashboard, R.id.recharge_report));

        // The switch of screen is awaited with waitForScreen rather than checked after a single
        // idle.
        dashboard.findViewById(R.id.credit).performClick();
        waitForScreen(dashboard, credit_history.class);

        // Home opens also with no holiday notices stored.
        prefs().edit().remove("holiday_array").commit();
        dashboard.findViewById(R.id.home_ll).performClick();
        assertTrue(shown(dashboard) instanceof Dashboard_frag_other);
    }

    @Test
    public void balanceBoxRefreshesBothBalances() {
        Dashboard dashboard = loginAs(RETAILER);
        // Both texts are blanked first so the later pattern checks can only pass on values the
        // refresh wrote.
        dashboard.balance.setText("");
        dashboard.ubalance.setText("");
        dashboard.findViewById(R.id.balance_layout).performClick();
        // Right after the click the balance row is hidden while the refresh runs; it becomes
        // visible again once the values are shown, and the small loader is gone by then.
        assertEquals(View.GONE, visibility(dashboard, R.id.blnc));
        waitUntil(() -> visibility(dashboard, R.id.blnc) == View.VISIBLE);
        assertTrue(dashboard.balance.getText().toString().matches("\\d+\\.\\d\\d"));
        assertTrue(dashboard.ubalance.getText().toString().matches("\\d+\\.\\d\\d"));
        assertEquals(View.GONE, visibility(dashboard, R.id.loaderSmall));
    }

    @Test
    public void logoutDialogCancelKeepsSessionAndOkReturnsToLogin() {
        Dashboard dashboard = loginAs(RETAILER);
        dashboard.findViewById(R.id.logout).performClick();
        // The dialog's buttons are static fields of Dashboard.AlertDialog; ok being shown proves
        // the dialog opened.
        assertTrue(Dashboard.AlertDialog.ok.isShown());
        Dashboard.AlertDialog.cancel.performClick();
        // The dismissal runs on the main looper, so it is idled before checking that the activity
        // is still alive.
        idle();
        assertFalse(dashboard.isFinishing());
        dashboard.findViewById(R.id.logout).performClick();
        Dashboard.AlertDialog.close.performClick();
        idle();
        assertFalse(dashboard.isFinishing());

        dashboard.findViewById(R.id.logout).performClick();
        // Only ok ends the session: it starts Login and finishes the Dashboard, while cancel and
        // close above left it running.
        Dashboard.AlertDialog.ok.performClick();
        assertEquals(Login.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void shareAppSendsItsText() {
        Dashboard dashboard = loginAs(RETAILER);
        dashboard.findViewById(R.id.shareapp).performClick();
        // The sent intent is taken from the application's record of started activities; it must be
        // an ACTION_SEND whose text starts with the app's share line.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mobile Topup App"));
    }

    @Test
    public void notificationExtraOpensMessagesOverHome() {
        // loginAs puts "noti" = "1" into the Dashboard intent; messages then opens above home, so
        // one back returns to the retailer home.
        Dashboard dashboard = loginAs(RETAILER, password(RETAILER), "noti");
        assertTrue(shown(dashboard) instanceof messages);
        dashboard.onBackPressed();
        assertTrue(shown(dashboard) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void tilesAndDrawerOpenScreensHomeClearsAndBackPops() {
        Dashboard dashboard = loginAs(RETAILER);
        // prepaid and then feedback are stacked, so two backs pop them in reverse order down to
        // home.
        dashboard.findViewById(R.id.prepaid).performClick();
        waitForScreen(dashboard, prepaid.class);
        dashboard.findViewById(R.id.feedback).performClick();
        waitForScreen(dashboard, feedback.class);
        dashboard.onBackPressed();
        assertTrue(shown(dashboard) instanceof prepaid);
        dashboard.onBackPressed();
        assertTrue(shown(dashboard) instanceof Dashboard_frag_retailer);

        // Each tile is clicked on home's own view, so home is reopened before every tile; each of
        // these tiles leads to the comingsoon screen.
        for (int tile : new int[] {R.id.aps, R.id.flight, R.id.hotel, R.id.bus, R.id.landline, R.id.addmoney}) {
            dashboard.findViewById(R.id.home_ll).performClick();
            assertTrue(shown(dashboard) instanceof Dashboard_frag_retailer);
            View tileView = shown(dashboard).getView().findViewById(tile);
            tileView.performClick();
            waitForScreen(dashboard, comingsoon.class);
        }
        dashboard.findViewById(R.id.home_ll).performClick();
        assertTrue(shown(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());
        // Home is the only screen left in the frame.
        assertEquals(1, dashboard.getSupportFragmentManager().getFragments().size());

        // The gst tile leaves the retailer home on screen.
        dashboard.findViewById(R.id.gst).performClick();
        assertTrue(shown(dashboard) instanceof Dashboard_frag_retailer);
    }
}
