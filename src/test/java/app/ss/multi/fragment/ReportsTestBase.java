package app.ss.multi.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.AppTest;
import app.ss.multi.R;

/** Makes records straight against the server stand-in for reports to list, and reads their rows. */
public abstract class ReportsTestBase extends AppTest {

    /** A session of the user's own from the Login endpoint, apart from the app's. */
    protected static JSONObject session(String mobile) throws Exception {
        return call("Login", null, new JSONObject().put("mobileNumber", mobile).put("password", password(mobile)));
    }

    /** The app's session, from what Login stored in "Mypreference". */
    protected static JSONObject appSession() throws Exception {
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("Mypreference", 0);
        return new JSONObject().put("userId", p.getString("userId", null))
                .put("tokenNumber", p.getString("tokenNumber", null)).put("authoKey", p.getString("authoKey", null));
    }

    /** Posts {"Multi":{userId, tokenNumber, fields...}} in the session; it must succeed. */
    protected static void post(JSONObject session, String name, String... fields) throws Exception {
        JSONObject multi = new JSONObject().put("userId", session.getString("userId"))
                .put("tokenNumber", session.getString("tokenNumber"));
        for (int i = 0; i < fields.length; i += 2) {
            multi.put(fields[i], fields[i + 1]);
        }
        JSONObject reply = call(name, session.getString("authoKey"), multi);
        assertEquals(name + ": " + reply.optString("Message"), "Success", reply.getString("response"));
    }

    /** Recharges by the app's user, newest last; returns the numbers newest first. */
    protected static List<String> recharge(String operator, String prefix, int count) throws Exception {
        JSONObject s = appSession();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String number = prefix + String.format("%02d", i);
            post(s, "OperatorRecharge", "operator", operator, "mobileNumber", number, "amount", "10");
            numbers.add(0, number);
        }
        return numbers;
    }

    /** Rs 100 of main and Rs 50 of utility balance from the distributor to its retailer. */
    protected static void transfersToTheRetailer(JSONObject distributor) throws Exception {
        post(distributor, "TransferBal", "transferTo", RETAILER, "requestId", "0", "amount", "100",
                "commission", "0", "message", "");
        post(distributor, "UtilityBalanceTransfer", "transferTo", RETAILER, "requestId", "0", "amount", "50",
                "message", "");
    }

    private static JSONObject call(String name, String authKey, JSONObject multi) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        URL url = new URL(c.getString(R.string.http) + c.getString(R.string.server) + "/"
                + c.getString(R.string.folder) + "/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (authKey != null) {
            connection.setRequestProperty("Authentication", authKey);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("Multi", multi).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("Multi");
        }
    }

    /** Today as the date fields show it. */
    protected static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    /** Clicks a drawer item or home tile and waits for the screen it opens. */
    protected static <T extends Fragment> T open(Dashboard dashboard, int id, Class<T> type) {
        dashboard.findViewById(id).performClick();
        return waitForScreen(dashboard, type);
    }

    /** Fills a report's from_ and to_ date fields. */
    protected static void dates(Fragment report, String from, String to) {
        type(report, R.id.from_, from);
        type(report, R.id.to_, to);
    }

    /** Row i as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView rv, int i) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The text of one view of every row. */
    protected static List<String> column(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(rv); i++) {
            texts.add(((TextView) row(rv, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    protected static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Scrolls the report's list to its end while the server fails, and waits for the footer to go. */
    protected void failOnePage(Fragment report, RecyclerView rv) {
        server.setDown(true);
        scrollToEnd(rv);
        waitUntil(() -> view(report, R.id.loadItemsLayout_recyclerView).getVisibility() == View.INVISIBLE);
        server.setDown(false);
    }

    /** Lays the list out on a short screen and scrolls up, then down to its end, as a user does. */
    protected static void scrollToEnd(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
        rv.scrollBy(0, -1000000);
        rv.scrollBy(0, 1000000);
        idle();
    }
}
