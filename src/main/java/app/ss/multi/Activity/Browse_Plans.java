/*
 * Reads the session values saved by the login screen from "Mypreference", then hosts every step in
 * the single R.id.frame container: first the zone list, later one plan fragment per tab tap. A
 * zone tap reaches zoneSelected, which checks the network, shows the loader and posts the request.
 * A "Success" reply refills the shared Plans list in place and rebuilds the tab strip. The tabs
 * field and the children of tabsLayout are kept in the same order, and show_category relies on
 * that to reset and highlight them.
 */
package app.ss.multi.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.fragment.Retailer.State_code_list;
import app.ss.multi.fragment.Retailer.frag_browse_plans;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plan browser for prepaid and dth. It first shows State_code_list; the zone picked there is
 * sent with the operator's plan code to PlanList, and the plans come back as one tab per
 * recharge_short_description, each tab showing a frag_browse_plans.
 */
public class Browse_Plans extends AppCompatActivity {

    /**
     * Every plan of the chosen zone; frag_browse_plans filters it by category.
     */
    public ArrayList<HashMap<String, String>> Plans = new ArrayList<HashMap<String, String>>();
    /**
     * planCode and searchbar come from the launching Intent; planCode goes into the request and
     * searchbar is passed on to each plan fragment as "rtype".
     */
    public Toolbar toolbar;
    public HorizontalScrollView linear_scroll;
    LinearLayout tabsLayout, rootLayout;
    ArrayList<TextView> tabs = new ArrayList<TextView>();
    String planCode, searchbar;
    /**
     * These are whatever Login stored, or null when a key was never saved.
     */
    String userId, tokenNumber, authKey;
    SharedPreferences preferences;
    CustomLoader loader;

    /**
     * The stock snackbar text is hidden and a custom view holding the message is added at index 0,
     * so the custom row sits first in the snackbar layout.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(Browse_Plans.this).inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_plans);
        // ReplaceDefaultFont must run first, because it loads the shared font that replaceFonts
        // needs; replaceFonts returns without doing anything while that font is still null.
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts(findViewById(android.R.id.content));

        rootLayout = findViewById(R.id.rl);
        toolbar = findViewById(R.id.toolbar);
        linear_scroll = findViewById(R.id.linear_scroll);
        tabsLayout = findViewById(R.id.tabs);
        loader = new CustomLoader(Browse_Plans.this, android.R.style.Theme_Translucent_NoTitleBar);

        planCode = getIntent().getStringExtra("PlanCode");
        searchbar = getIntent().getStringExtra("searchbar");

        preferences = getSharedPreferences("Mypreference", MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // The zone list is the first content; its adapter calls zoneSelected back on this
        // activity.
        load_fragment(new State_code_list());
    }

    /**
     * replace drops whatever fragment is in R.id.frame. The transaction is not added to the back
     * stack, so Back leaves the activity instead of returning to the zone list or an earlier tab.
     */
    private void load_fragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, fragment)
                .commit();
    }

    /**
     * Called by the state_code adapter when a zone row is tapped.
     */
    public void zoneSelected(String zoneCode) {
        // The loader is shown only when a request will actually be sent, because only the request
        // callbacks close it.
        if (Utils.isNetworkConnectedAvail(Browse_Plans.this)) {
            loader.show();
            get_plans(zoneCode);
        } else {
            ShowSnackbar("No Internet Connection.");
        }
    }

    private void get_plans(String zoneCode) {
        // The request body has the shape {"Multi": {userId, operatorCode, zoneCode, tokenNumber}},
        // with operatorCode taken from the "PlanCode" extra.
        JSONObject main_object = new JSONObject();
        JSONObject json_object = new JSONObject();

        try {
            json_object.put("userId", userId);
            json_object.put("operatorCode", planCode);
            json_object.put("zoneCode", zoneCode);
            json_object.put("tokenNumber", tokenNumber);
            main_object.put("Multi", json_object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is http + server + "/" + folder + "/" + PlanList, all taken from string
        // resources; the Authentication header carries the key saved at login.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.PlanList))
                .addJSONObjectBody(main_object)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before any parsing, so it also closes for replies
                        // without "Multi" or with malformed content.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject json_object = jsonObject.getJSONObject("Multi");
                                String resp = json_object.getString("response");
                                // "Success" rebuilds the plans, "Fail" shows the server Message,
                                // and any other value leaves the screen as it is.
                                if (resp.equals("Success")) {
                                    // read_plans clears Plans first, so choosing a second zone
                                    // replaces the earlier plans instead of adding to them.
                                    read_plans(json_object.getJSONArray("data"), Plans);
                                    set_tabs();
                                } else if (resp.equals("Fail")) {
                                    ShowSnackbar(json_object.getString("Message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP failure only closes the loader; the zone list stays on
                        // screen.
                        loader.cancel();
                    }
                });
    }

    /**
     * Puts the rows of a PlanList or OfferList reply in place of those in rows, with the keys
     * browse_plans_adapter shows.
     */
    static void read_plans(JSONArray data, ArrayList<HashMap<String, String>> rows) throws JSONException {
        // Clearing and refilling the same list object keeps every holder of this reference in
        // step. A row that lacks any of the four keys throws partway through. For example, if the
        // second of three rows has no recharge_validity, rows ends up holding only the first map.
        rows.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject plan = data.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("recharge_short_description", plan.getString("recharge_short_description"));
            map.put("recharge_amount", plan.getString("recharge_amount"));
            map.put("recharge_validity", plan.getString("recharge_validity"));
            map.put("recharge_long_description", plan.getString("recharge_long_description"));
            rows.add(map);
        }
    }

    /**
     * One tab per distinct category, in the order the plans list them. The first one is shown at
     * once.
     */
    private void set_tabs() {
        // This keeps the distinct categories in first-seen order. For plans described as "Topup",
        // "Data", "Topup", "SMS", the result is [Topup, Data, SMS].
        ArrayList<String> categories = new ArrayList<String>();
        for (int i = 0; i < Plans.size(); i++) {
            String category = Plans.get(i).get("recharge_short_description");
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }

        // The old tabs are removed from both the layout and the list, so a new zone never leaves
        // stale tabs or stale indices behind.
        tabsLayout.removeAllViews();
        tabs.clear();
        for (int i = 0; i < categories.size(); i++) {
            // These are final so the click listener can capture this tab and its category.
            final String category = categories.get(i);
            final TextView tab = new TextView(Browse_Plans.this);
            tab.setText(category);
            tab.setPadding(30, 25, 30, 25);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_category(tab, category);
                }
            });
            tabsLayout.addView(tab);
            tabs.add(tab);
        }
        // The tabs are created after onCreate's font pass, so the font has to be applied to them
        // here.
        ReplaceFont.replaceFonts(tabsLayout);

        // When the plan list is empty, no fragment replaces the zone list, which stays visible
        // with the snackbar.
        if (categories.size() > 0) {
            show_category(tabs.get(0), categories.get(0));
        } else {
            ShowSnackbar("No plans found.");
        }
    }

    /**
     * Every tab is reset to the validity/black colours before the chosen tab gets active/white, so
     * exactly one tab looks selected. A new fragment with "type" = category and "rtype" =
     * searchbar is loaded on every tap, even when the same tab is tapped again.
     */
    private void show_category(TextView selectedTab, String category) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setBackgroundResource(R.color.validity);
            tabs.get(i).setTextColor(getResources().getColor(R.color.black));
        }
        selectedTab.setBackgroundResource(R.color.active);
        selectedTab.setTextColor(getResources().getColor(R.color.white));

        Bundle bundle = new Bundle();
        bundle.putString("type", category);
        bundle.putString("rtype", searchbar);
        Fragment fragment = new frag_browse_plans();
        fragment.setArguments(bundle);
        load_fragment(fragment);
    }
}
