package app.ss.multi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Login.Login;
import app.ss.multi.server.StubServer;

/** Base of the app's tests: a fresh server stand-in per test and the joins a user goes through. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Seeded users of stubs/server/data/stub-server-data.json. */
    public static final String DISTRIBUTOR = "9000000002";
    /** A retailer under the distributor, outlet registered. */
    public static final String RETAILER = "9000000003";
    /** A retailer under the admin (parentId "1") whose outlet is not registered (outletId "0"). */
    public static final String RETAILER_ADMIN = "9000000004";
    public static final String API_USER = "9000000005";

    public static String password(String mobile) {
        switch (mobile) {
            case DISTRIBUTOR: return "dist123";
            case RETAILER: return "ret123";
            case RETAILER_ADMIN: return "ret456";
            case API_USER: return "api123";
            default: throw new IllegalArgumentException(mobile);
        }
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, as replies arrive from OkHttp's thread. */
    public static void waitUntil(Callable<Boolean> condition) {
        waitUntil(condition, null);
    }

    /** As waitUntil; a failure names what was seen, e.g. the snackbars on screen. */
    public static void waitUntil(Callable<Boolean> condition, Callable<Object> seen) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Time moves as on a device, so snackbars replace each other and animations end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        try {
            fail("condition not met in time" + (seen == null ? "" : "; seen: " + seen.call()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the Login screen and opens the Dashboard it starts. */
    protected Dashboard loginAs(String mobile) {
        return loginAs(mobile, password(mobile), null);
    }

    /** As loginAs(mobile); extra, when given, is put in the Dashboard's intent. */
    protected Dashboard loginAs(String mobile, String password, String extra) {
        final Login login = submitLogin(mobile, password);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        if (extra != null) {
            intent.putExtra(extra, "1");
        }
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Opens the Login screen, fills its form and submits it. */
    protected static Login submitLogin(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    /**
     * Clicks a view of the screen, then leaves the screen with the back key before the server
     * answers; the reply arrives once the screen has gone.
     */
    protected void leaveBeforeReply(Fragment screen, int id) {
        Dashboard dashboard = (Dashboard) screen.getActivity();
        synchronized (server.lock()) {
            view(screen, id).performClick();
            dashboard.onBackPressed();
            waitUntil(() -> screen.getContext() == null);
        }
    }

    /**
     * As leaveBeforeReply; once the reply has closed the screen's loader, the user is still on the
     * screen that the back key showed.
     */
    protected void leaveBeforeReply(Fragment screen, int id, Class<? extends Fragment> backTo) throws Exception {
        Dashboard dashboard = (Dashboard) screen.getActivity();
        Field field = screen.getClass().getDeclaredField("loader");
        field.setAccessible(true);
        final Dialog loader = (Dialog) field.get(screen);
        leaveBeforeReply(screen, id);
        waitUntil(() -> !loader.isShowing());
        assertTrue(backTo.isInstance(shown(dashboard)));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown in Dashboard's frame. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(Dashboard dashboard) {
        idle();
        return (T) dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Waits until Dashboard's frame shows a fragment of the given class and returns it. */
    public static <T extends Fragment> T waitForScreen(final Dashboard dashboard, final Class<T> type) {
        waitUntil(() -> type.isInstance(dashboard.getSupportFragmentManager().findFragmentById(R.id.frame)));
        return type.cast(dashboard.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    /** Texts of the custom snackbars shown in the activity's window, oldest first. */
    public static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.tv && view instanceof TextView && inSnackbar(view)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static boolean inSnackbar(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p.getClass().getName().contains("Snackbar")) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a custom snackbar with the given text. */
    public static void waitForSnackbar(final Activity activity, final String text) {
        waitUntil(() -> snackbars(activity).contains(text), () -> snackbars(activity));
    }

    public static <T extends View> T view(Activity activity, int id) {
        T v = activity.findViewById(id);
        assertNotNull(v);
        return v;
    }

    public static <T extends View> T view(Fragment fragment, int id) {
        T v = fragment.getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    public static void type(Fragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    public static void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
        idle();
    }
}
