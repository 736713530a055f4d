/*
 * Robolectric tests for the profile screens opened from the dashboard drawer: Update Profile,
 * Change Password, Feedback and Contact Us. Each test logs in as one of the seeded roles, opens a
 * screen from the drawer, types into its fields and clicks submit. It then checks the snackbar
 * text, which screen the dashboard shows and, where something was saved, what a fresh screen or a
 * new login sees. The spinner shadow registered on the class makes the state and city spinners
 * fire their listeners the way they would on a device. The last test submits each form and leaves
 * before the reply arrives, then checks that the late reply moves no screen.
 */
package app.ss.multi.fragment.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.AppTest;
import app.ss.multi.Login.Login;
import app.ss.multi.R;
import app.ss.multi.fragment.APIuser.Dashboard_frag_api;
import app.ss.multi.fragment.Retailer.Dashboard_frag_retailer;
import app.ss.multi.fragment.others.Dashboard_frag_other;

/**
 * Every test in this class runs with DeviceSpinner, so both the state and the city spinner of the
 * profile form use it.
 */
@Config(shadows = ProfileTest.DeviceSpinner.class)
public class ProfileTest extends AppTest {

    /**
     * Spinners as on a device: setSelection only marks the position and the listener hears of it
     * after the next layout (Robolectric's own shadow calls the listener at once, before the form
     * has read its city list).
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }

    /** Opens Update Profile from the drawer and waits until the form is filled and the cities are filtered. */
    private static update_profile openProfile(Dashboard dashboard) {
        // The drawer entry is clicked directly, without opening the drawer first.
        dashboard.findViewById(R.id.update_profile).performClick();
        final update_profile form = waitForScreen(dashboard, update_profile.class);
        // items() and getSelectedItem() on the city spinner need its adapter, so returning earlier
        // would make callers fail on a null adapter or an empty list.
        waitUntil(() -> form.citySpinner.getAdapter() != null);
        return form;
    }

    /**
     * Joins every adapter item with a comma and no space, so a city list of New Delhi and Dwarka
     * reads "New Delhi,Dwarka". An empty adapter gives "". The adapter must already be set, which
     * openProfile waits for.
     */
    private static String items(Spinner spinner) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Only the first item gets no leading comma.
            sb.append(i == 0 ? "" : ",").append(spinner.getAdapter().getItem(i));
        }
        return sb.toString();
    }

    @Test
    public void updateProfileLoadsStateAndCitiesSavesAndGoesHome() {
        Dashboard dashboard = loginAs(RETAILER);
        update_profile form = openProfile(dashboard);
        assertEquals("Update Profile", dashboard.heading.getText().toString());
        assertEquals("Gupta Mobile Shop", form.companyNameInput.getText().toString());
        assertEquals("9000000033", form.mobileInput.getText().toString());
        assertEquals("CCCCC2222C", ((EditText) view(form, R.id.pan)).getText().toString());
        // The saved state is shown as the selected state, and the city list below holds only that
        // state's cities.
        assertEquals("Delhi", form.stateSpinner.getSelectedItem().toString());
        assertEquals("New Delhi,Dwarka", items(form.citySpinner));
        assertEquals("New Delhi", form.citySpinner.getSelectedItem().toString());

        // Under DeviceSpinner the state listener runs only after the next layout, so idle() is
        // what refilters the cities. Without it the city list would still be Delhi's. Position 1
        // is the state the reopened form shows as Maharashtra.
        form.stateSpinner.setSelection(1);
        idle();
        assertEquals("Mumbai,Pune", items(form.citySpinner));
        // Position 1 of "Mumbai,Pune" is Pune, which the reopened form must show as selected.
        form.citySpinner.setSelection(1);
        idle();
        type(form, R.id.lname, "Gupta Jr");
        // A blank mobile does not block the save: the reopened form shows it empty.
        type(form, R.id.mobile, "");
        click(form, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_retailer.class);
        waitForSnackbar(dashboard, "Profile updated.");
        // Saving pops the form as well as showing the home screen, so Back cannot return to it.
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());

        // A new form instance is filled again, so these values show what was saved, not what was
        // left in the old form.
        form = openProfile(dashboard);
        assertEquals("Gupta Jr", form.lastNameInput.getText().toString());
        assertEquals("", form.mobileInput.getText().toString());
        assertEquals("Maharashtra", form.stateSpinner.getSelectedItem().toString());
        assertEquals("Pune", form.citySpinner.getSelectedItem().toString());
    }

    @Test
    public void updateProfileChecksEachFieldInOrder() {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        update_profile form = openProfile(dashboard);
        // each row: the field to fill in before the next submit, its value, and the message the submit gives
        Object[][] steps = {
                {R.id.fname, "", "Please enter your first name."},
                {R.id.fname, "Sharma Distributors", null},
                {R.id.lname, "", "Please enter your last name."},
                {R.id.lname, "Sharma", null},
                {R.id.mobile, "98765", "Mobile no. should be of 10 digits."},
                {R.id.mobile, "9876543210", null},
                {R.id.pan, "", "Please enter PAN number"},
                {R.id.pan, "BBBBB111", "Please enter a valid PAN number"},
                {R.id.pan, "BBBBB1111B", null},
                {R.id.mail_id, "", "Please enter your email address."},
                {R.id.mail_id, "sharma@example", "Invalid email address."},
                {R.id.mail_id, "Sharma.D@Mail-2.example.co.in", null},
                {R.id.address, "", "Please enter address."},
                {R.id.address, "12 Market Street", null},
                {R.id.pin, "", "Please enter pin number."},
                {R.id.pin, "1100", "The Pin number must be at least 6 characters in length."},
        };
        // Blank every field first, so each message shows only when the fields before it are right.
        for (int id : new int[] {R.id.fname, R.id.lname, R.id.pan, R.id.mail_id, R.id.address, R.id.pin}) {
            // Mobile is not blanked because an empty mobile passes the check, as the first test
            // shows. It keeps its loaded value until the steps change it.
            type(form, id, "");
        }
        // Submit is clicked only on rows with a message. Rows with null just fix the field so the
        // next check is reached. For example, "BBBBB111" has 8 characters, so it gets the "valid
        // PAN" message and not the "enter PAN" one.
        for (Object[] step : steps) {
            type(form, (Integer) step[0], (String) step[1]);
            if (step[2] != null) {
                click(form, R.id.submit);
                waitForSnackbar(dashboard, (String) step[2]);
            }
        }
        // After the last, failing pin step the form is still shown, so none of the submits saved.
        assertTrue(shown(dashboard) instanceof update_profile);
    }

    @Test
    public void changePasswordChecksFieldsAndTheNextLoginNeedsTheNewOne() {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        dashboard.findViewById(R.id.change_password).performClick();
        change_password screen = waitForScreen(dashboard, change_password.class);
        // Columns are old, new and confirm password, then the expected message. The rows fix the
        // check order: the length is checked before the match ("new12" twice gives the 6-character
        // message), the match is case-sensitive ("new123" against "New123"), and the old password
        // is checked last.
        String[][] steps = {
                {"", "", "", "Please enter old password."},
                {"dist123", "", "", "Please enter new password."},
                {"dist123", "new12", "", "Please enter new password again."},
                {"dist123", "new12", "new12", "Password should be of minimum 6 characters."},
                {"dist123", "new123", "New123", "Password do not matched."},
                {"wrong1", "new123", "new123", "The old password is wrong."},
        };
        for (String[] step : steps) {
            type(screen, R.id.oldP, step[0]);
            type(screen, R.id.newP, step[1]);
            type(screen, R.id.confirmP, step[2]);
            click(screen, R.id.submit);
            waitForSnackbar(dashboard, step[3]);
        }
        assertTrue(shown(dashboard) instanceof change_password);

        // Only the old password is retyped. The new and confirm fields still hold "new123" from
        // the last row.
        type(screen, R.id.oldP, "dist123");
        click(screen, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_other.class);
        waitForSnackbar(dashboard, "Password changed.");

        // The old password must now fail: the error snackbar shows and no activity is started.
        Login login = submitLogin(DISTRIBUTOR, "dist123");
        waitForSnackbar(login, "Invalid mobile number or password.");
        assertNull(shadowOf(login).getNextStartedActivity());
        final Login again = submitLogin(DISTRIBUTOR, "new123");
        // The login reply comes back asynchronously, so the test polls for a started activity
        // before it reads which one it is.
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(Dashboard.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsTextThenThanksAndGoesHome() {
        Dashboard dashboard = loginAs(API_USER);
        dashboard.findViewById(R.id.feedback).performClick();
        feedback screen = waitForScreen(dashboard, feedback.class);
        // Submitting with the field untouched must be refused locally.
        click(screen, R.id.submit);
        waitForSnackbar(dashboard, "Please enter your feedback.");

        type(screen, R.id.feedback, "The plans list is quick.");
        click(screen, R.id.submit);
        waitForScreen(dashboard, Dashboard_frag_api.class);
        waitForSnackbar(dashboard, "Thankyou for your feedback.");
        // The feedback screen is popped, not left on the back stack.
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void contactUsOpensItsPage() {
        Dashboard dashboard = loginAs(RETAILER);
        dashboard.findViewById(R.id.contactus).performClick();
        waitForScreen(dashboard, contact_us.class);
        // The heading is set to the screen's title.
        assertEquals("Contact Us", dashboard.heading.getText().toString());
    }

    @Test
    public void repliesAfterTheUserLeftAFormChangeNoScreen() throws Exception {
        Dashboard dashboard = loginAs(DISTRIBUTOR);
        update_profile form = openProfile(dashboard);
        // The third argument is the screen expected to stay shown when the late reply arrives.
        // Here the form is submitted with its loaded values.
        leaveBeforeReply(form, R.id.submit, Dashboard_frag_other.class);

        dashboard.findViewById(R.id.change_password).performClick();
        change_password password = waitForScreen(dashboard, change_password.class);
        // Valid matching passwords are typed so the submit passes the local checks and a request
        // is actually sent.
        type(password, R.id.oldP, "dist123");
        type(password, R.id.newP, "new123");
        type(password, R.id.confirmP, "new123");
        leaveBeforeReply(password, R.id.submit, Dashboard_frag_other.class);

        dashboard.findViewById(R.id.feedback).performClick();
        feedback screen = waitForScreen(dashboard, feedback.class);
        // Non-empty text passes the local check, so the submit reaches the server.
        type(screen, R.id.feedback, "Quick.");
        leaveBeforeReply(screen, R.id.submit, Dashboard_frag_other.class);
    }
}
