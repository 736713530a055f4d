/*
 * Shows a retailer's recharge report as a paged list in a RecyclerView, with two tabs that choose
 * which report endpoint is called, a mobile-number search, pull-to-refresh and a button that
 * scrolls back to the top. onCreateView reads the user id, token and auth key from shared
 * preferences, wires the listeners and sends the first request. get_Report and get_report_utility
 * post the current pageIndex, append the returned rows to rechargeList, store and show both
 * balances on Dashboard and advance pageIndex; search_recharge replaces the list with the matches
 * instead. Each Success or Fail reply goes through runAdapter, which rebuilds the adapter over
 * rechargeList, hides the loader and the footer, and restores the saved scroll position. The
 * scroll listener asks for the next page when the last row comes into view, and the loading flag
 * stops it from asking again until the reply or error sets the flag back to true.
 */
package app.ss.multi.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.Retailer.recharge_history_retailer;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by Dashboard: the code casts getActivity() to Dashboard and writes into its heading,
 * balance views and snackbar container, so attaching it to another activity would fail on the
 * cast.
 */
public class frag_recharge_history_retailer extends Fragment {
    /**
     * Zero-based page number sent as the "index" field. It is static and so shared by every
     * instance, which is why onCreateView, each tab click and each search set it back to 0. It
     * goes up by one after each Success page reply: 0 for the first call, then 1 for the page that
     * the next scroll asks for.
     */
    static int pageIndex;
    /**
     * Public and static, so it points to the layout of the most recently created view until
     * another view replaces it.
     */
    public static RelativeLayout rl;
    /**
     * Full-screen progress dialog, shown before each request and closed by runAdapter or by an
     * error callback.
     */
    CustomLoader loader;
    Button defaultTabButton, utilityTabButton;
    RecyclerView recyclerView;
    /**
     * loadItemsLayout is the footer made visible while a scroll-triggered page loads; searchBar is
     * hidden on the utility tab and shown again on the default tab.
     */
    RelativeLayout loadItemsLayout, searchBar;
    AutoCompleteTextView searchView;
    ImageView searchIcon, upwardButton;
    View rootView;
    SharedPreferences preferences;
    /**
     * mobileNumber holds the last search text; userId, tokenNumber and authKey are read once per
     * created view and reused by every request.
     */
    String mobileNumber, userId, tokenNumber, authKey;
    /**
     * refreshing makes the next report call restart at page 0 and clear the list when its reply
     * arrives. searching keeps scroll paging off until the full list is loaded again.
     */
    Boolean refreshing, searching;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Scroll state captured while the full list is scrolled. runAdapter restores it after it swaps
     * in a new adapter, so an appended page does not throw the user back to the top. It stays null
     * until the first scroll.
     */
    Parcelable layoutState;
    /**
     * Selected tab, either "default" or "utility". Because it is static, a new instance reopens
     * the last chosen tab; null is treated as "default".
     */
    public static String request_for;
    /**
     * Rows given to the adapter, one map per record keyed by field name. Pages append to it; a tab
     * switch, a refresh reply and a search reply clear it.
     */
    ArrayList<HashMap<String, String>> rechargeList = new ArrayList<>();
    List<String> stringListOne = new ArrayList<>();
    List<String> stringListTwo = new ArrayList<>();
    /**
     * Read from the layout manager on each downward scroll to test whether the last row is in
     * view.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Paging gate: true means a scroll may request the next page. The scroll listener sets it to
     * false before it calls, and each page reply or error sets it back to true.
     */
    private boolean loading = true;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((Dashboard) getActivity()).disableScreenCapture();
        rootView = inflater.inflate(R.layout.recharge_history, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // Each new view starts paging from the first page, because the static counter may still
        // hold a value from an earlier instance.
        pageIndex = 0;
        searchView = rootView.findViewById(R.id.searchview);
        recyclerView = rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        rl = rootView.findViewById(R.id.rl);
        searchBar = rootView.findViewById(R.id.search_bar);
        searchIcon = rootView.findViewById(R.id.search_icon);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        upwardButton = rootView.findViewById(R.id.upward);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        searching = false;
        dashboard = (Dashboard) getActivity();
        // The default tab is highlighted at first; the branch below repaints both tabs once
        // request_for is known.
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        // Missing keys in this private preference file give null for the credentials.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        refreshing = false;
        // The same instance can create its view more than once, so rows from an earlier view are
        // dropped before the first request.
        if (rechargeList != null) {
            rechargeList.clear();
        }
        dashboard.heading.setText("Recharge Report");
        dashboard.heading.setTextSize(16);
        // Kept in a field because the scroll listener reads row positions from it.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // With no connection, no request is made and only a snackbar is shown, so the list stays
        // empty.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            if (request_for == null) {
                request_for = "default";
            }
            // A value that is neither "default" nor "utility" matches no branch, so no request is
            // sent and the loader is not shown.
            if (request_for.contentEquals("default")) {
                request_for = "default";
                loader.show();
                // The loading field is passed through here, and at this point it holds true.
                get_Report(loading);
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            } else if (request_for.contentEquals("utility")) {
                request_for = "utility";
                loader.show();
                get_report_utility(loading);
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        } else {
            ShowSnackbar("No Internet Connection");
        }

        // Switching to the default tab clears the rows and resets pageIndex and searching before
        // the request, so the first page of this report replaces what was shown instead of being
        // appended to it.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setVisibility(View.VISIBLE);
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (rechargeList != null) {
                        rechargeList.clear();
                    }
                    pageIndex = 0;
                    searching = false;
                    request_for = "default";
                    loader.show();
                    get_Report(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search bar is hidden on this tab, so a search can only be started from the
                // default tab.
                searchBar.setVisibility(View.GONE);
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (rechargeList != null) {
                        // Unlike on the default tab, the cleared list is drawn at once, so the old
                        // rows vanish before the reply arrives. runAdapter also cancels the
                        // loader, which is why loader.show() comes after this call.
                        rechargeList.clear();
                        runAdapter();
                    }
                    pageIndex = 0;
                    searching = false;
                    request_for = "utility";
                    loader.show();
                    get_report_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });

        // Only the keyboard's search action starts a search; returning false leaves the event
        // unconsumed.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(getActivity());
                    mobileNumber = searchView.getText().toString();
                    // The check is on length only, from 6 to 18 characters inclusive: a
                    // 5-character entry gets the snackbar, and a 10-character one is searched. The
                    // characters themselves are not checked.
                    if ((mobileNumber.length() >= 6) && (mobileNumber.length() <= 18)) {
                        // Set to true so that scrolling does not page, because search replies are
                        // not paged.
                        searching = true;
                        loader.show();
                        pageIndex = 0;
                        search_recharge(mobileNumber);
                    } else {
                        // Any exception from showing the snackbar is swallowed so the listener
                        // does not throw.
                        try {
                            ShowSnackbar("Please enter a valid number.");
                        } catch (Exception e) {
                        }
                    }
                }
                return false;
            }
        });

        // Same check and request as the keyboard action, for taps on the icon.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = searchView.getText().toString();
                if ((mobileNumber.length() >= 6) && (mobileNumber.length() <= 18)) {
                    searching = true;
                    loader.show();
                    pageIndex = 0;
                    search_recharge(mobileNumber);
                } else {
                    try {
                        ShowSnackbar("Please enter a valid number.");
                    } catch (Exception e) {
                    }
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.color_app);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the request so the call restarts at page 0 and its reply clears the
                // list before it adds rows.
                refreshing = true;
                // The full list is loaded again, so scroll paging is back on after a search.
                searching = false;
                // The search text is cleared because the full list is loaded again.
                searchView.setText("");
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (request_for == null) {
                        request_for = "default";
                    }
                    if (request_for.contentEquals("default")) {
                        request_for = "default";
                        loader.show();
                        get_Report(loading);
                    } else if (request_for.contentEquals("utility")) {
                        request_for = "utility";
                        loader.show();
                        get_report_utility(loading);
                    } else {
                        // Returns before setRefreshing(false) below is reached.
                        return;
                    }
                } else {
                    ShowSnackbar("No Internet Connection");
                }
                // The swipe spinner stops right after the request is sent; the loader dialog shows
                // progress from then on.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this scroll reaches row 0, the scroll listener hides this button again.
                recyclerView.smoothScrollToPosition(0);
            }
        });
        // The scroll listener is added once per created view.
        recyclerview_scroller();
        return rootView;
    }

    /**
     * Builds a long snackbar on Dashboard's layout, hides its stock text and inserts the
     * snackbar_custom view at index 0, with the message centred in white. It uses getContext() and
     * dashboard, so callers that run inside reply handlers wrap it in try/catch.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbar_layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView text_view = snackbar_layout.findViewById(R.id.snackbar_text);
        text_view.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackview.findViewById(R.id.image);
        TextView textViewOne = snackview.findViewById(R.id.tv);
        textViewOne.setText(message);
        textViewOne.setGravity(Gravity.CENTER);
        textViewOne.setTextColor(Color.WHITE);
        snackbar_layout.setPadding(10, 0, 0, 0);
        snackbar_layout.addView(snackview, 0);
        snackbar.show();
    }

    /**
     * Posts {"Multi": {userId, index, tokenNumber}} to the recharge history endpoint with authKey
     * in an Authentication header, asking for page pageIndex. The reply appends rows and advances
     * the page.
     */
    private void get_Report(boolean loading) {

        // A refresh always asks for the first page, whatever page the list has reached.
        if (refreshing) {
            pageIndex = 0;
        }
        // Sent as a string, for example "0" for the first page.
        String pgindex = Integer.toString(pageIndex);
        JSONObject reqObject = new JSONObject();
        JSONObject reqDataObj = new JSONObject();
        try {
            reqDataObj.put("userId", userId);
            reqDataObj.put("index", pgindex);
            reqDataObj.put("tokenNumber", tokenNumber);
            reqObject.put("Multi", reqDataObj);
            Log.d("kok---", "==" + reqObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is scheme + server + "/" + folder + "/" + endpoint, each taken from string
        // resources.
        String allreports_url = getString(R.string.http) + getString(R.string.server) +  "/"+ getString(R.string.folder) + "/" +  getString(R.string.RechargeHistory);
        Log.d("kok---", "==" + allreports_url);
        AndroidNetworking.post(allreports_url)
                .addJSONObjectBody(reqObject) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok---", "==" + response);
                        // The list is cleared only when the refresh reply arrives, so the old rows
                        // stay visible while the request runs.
                        if (refreshing) {
                            refreshing = false;
                            if (rechargeList != null) {
                                rechargeList.clear();
                            }
                        }
                        try {
                            // A reply without the "Multi" key skips all list and balance updates.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject multiObject = object.getJSONObject("Multi");
                                String jsonDataResp = multiObject.getString("response");
                                // A response value other than "Success" or "Fail" is ignored apart
                                // from reopening the gate.
                                if (jsonDataResp.equals("Success")) {
                                    JSONArray jsonarray = multiObject.getJSONArray("data");
                                    // Both balances are saved with commit(), which writes
                                    // synchronously on this thread, then shown on Dashboard with
                                    // two decimals; for example "1234.5" becomes "1234.50".
                                    preferences.edit().putString("currentBalance", multiObject.getString("currentBalance").toString()).putString("utilityBalance", multiObject.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multiObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multiObject.getString("utilityBalance").toString())));
                                    // Each record must carry all ten fields read below. A missing
                                    // one throws JSONException, which skips the rest of the page,
                                    // the redraw and the pageIndex increment, while the rows
                                    // already added stay in the list.
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject anotherObject = jsonarray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("rechargeId", anotherObject.getString("rechargeId"));
                                        map.put("userRcId", anotherObject.getString("userRcId"));
                                        map.put("addDate", anotherObject.getString("addDate"));
                                        map.put("mobileNumber", anotherObject.getString("mobileNumber"));
                                        map.put("rechargeAmount", anotherObject.getString("rechargeAmount"));
                                        map.put("operatorNumber", anotherObject.getString("operatorNumber"));
                                        map.put("status", anotherObject.getString("status"));
                                        map.put("operatorName", anotherObject.getString("operatorName"));
                                        map.put("operatorId", anotherObject.getString("operatorId"));
                                        map.put("complainRecord", anotherObject.getString("complainRecord"));
                                        rechargeList.add(map);
                                    }
                                    // The whole list is redrawn, even when it is empty, so the
                                    // loader closes when there are no rows.
                                    runAdapter();
                                    // Advanced only on Success, so after a Fail or an error the
                                    // next scroll asks for the same index again; an empty Success
                                    // page still advances it.
                                    pageIndex++;
                                } else if (jsonDataResp.equals("Fail")) {
                                    // On Fail the list is redrawn unchanged, which also closes the
                                    // loader and the footer, and then the server's Message is
                                    // shown.
                                    runAdapter();
                                    String jsonMessage = multiObject.getString("Message");
                                    try {
                                        ShowSnackbar(jsonMessage);
                                    } catch (Exception e) {

                                    }

                                }
                            }
                        } catch (JSONException e) {

                        }
                        // The qualified name is needed because the parameter loading shadows the
                        // field. This reopens the paging gate after every reply, whatever its
                        // content.
                        frag_recharge_history_retailer.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the loader and the footer are hidden, and the paging
                        // gate reopens so a later scroll asks for the page again.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        frag_recharge_history_retailer.this.loading = true;
                    }
                });
    }

    /**
     * Same paging request and reply handling as get_Report, but against the utility history
     * endpoint. Rows take operatorName from the record's serviceName and carry no complainRecord,
     * so each map has nine keys instead of ten.
     */
    private void get_report_utility(boolean loading) {
        if (refreshing) {
            pageIndex = 0;
        }
        String pgindex = Integer.toString(pageIndex);
        JSONObject requestObject = new JSONObject();
        JSONObject requestDataObject = new JSONObject();
        try {
            requestDataObject.put("userId", userId);
            requestDataObject.put("index", pgindex);
            requestDataObject.put("tokenNumber", tokenNumber);
            requestObject.put("Multi", requestDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built the same way as the default report URL, with the UtilityRechargeHistory endpoint.
        String all_reports_url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityRechargeHistory);
        AndroidNetworking.post(all_reports_url)
                .addJSONObjectBody(requestObject) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // As in get_Report, a refresh clears the old rows only once its reply is
                        // in.
                        if (refreshing) {
                            refreshing = false;
                            if (rechargeList != null) {
                                rechargeList.clear();
                            }
                        }
                        try {
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject multiObject = object.getJSONObject("Multi");
                                String jsonDataResp = multiObject.getString("response");
                                if (jsonDataResp.equals("Success")) {
                                    JSONArray jsonarray = multiObject.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", multiObject.getString("currentBalance").toString()).putString("utilityBalance", multiObject.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multiObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multiObject.getString("utilityBalance").toString())));

                                    // A record missing any of the nine fields read here ends the
                                    // loop through the JSONException catch below.
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject anotherObject = jsonarray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("rechargeId", anotherObject.getString("rechargeId"));
                                        map.put("userRcId", anotherObject.getString("userRcId"));
                                        map.put("addDate", anotherObject.getString("addDate"));
                                        map.put("mobileNumber", anotherObject.getString("mobileNumber"));
                                        map.put("rechargeAmount", anotherObject.getString("rechargeAmount"));
                                        map.put("operatorNumber", anotherObject.getString("operatorNumber"));
                                        map.put("status", anotherObject.getString("status"));
                                        // Stored under the operatorName key that the other two
                                        // replies use.
                                        map.put("operatorName", anotherObject.getString("serviceName"));
                                        map.put("operatorId", anotherObject.getString("operatorId"));
                                        rechargeList.add(map);
                                    }
                                    // Exceptions from the redraw are swallowed here, so pageIndex
                                    // still advances.
                                    try {
                                        runAdapter();
                                    } catch (Exception e) {

                                    }
                                    pageIndex++;
                                } else if (jsonDataResp.equals("Fail")) {
                                    runAdapter();
                                    String jsonMessage = multiObject.getString("Message");
                                    try {
                                        ShowSnackbar(jsonMessage);
                                    } catch (Exception e) {

                                    }

                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Qualified for the same shadowing reason as in get_Report.
                        frag_recharge_history_retailer.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // pageIndex is left unchanged here, so the next scroll asks for the same
                        // utility page.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        frag_recharge_history_retailer.this.loading = true;
                    }
                });
    }

    /**
     * Registers a single listener that both toggles the back-to-top button and drives scroll
     * paging.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The button shows once the first visible row is past index 0 and hides at row 0.
                // A result of -1, which means no rows, leaves it as it was.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    upwardButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    upwardButton.setVisibility(View.GONE);
                }
                // During a search nothing is paged or saved, so layoutState keeps the last
                // position from the full list.
                if (!searching) {

                    // Saved on every scroll so that runAdapter can put the user back at this
                    // position after it replaces the adapter.
                    layoutState = recyclerView.getLayoutManager().onSaveInstanceState();

                    Boolean isNetAvail = Utils.isNetworkConnectedAvail(getContext());
                    if (isNetAvail) {
                        // Only downward scrolls, where dy > 0, can trigger a page request.
                        if (dy > 0) //check for scroll down
                        {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                // Fires when the last row is in view. For example, 5 visible rows
                                // starting at position 15 of 20 give 20 >= 20, so the request is
                                // sent; starting at 14 gives 19, so it waits.
                                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                    // Closed before the call so that later scroll events do not
                                    // send the same page again.
                                    loading = false;
                                    loadItemsLayout.setVisibility(View.VISIBLE);
                                    // Any value other than "utility" pages the default report.
                                    if (request_for.contentEquals("utility")) {
                                        get_report_utility(loading);
                                    } else {
                                        get_Report(loading);
                                    }
                                }
                            }

                        }

                    }
                }



            }


        });
    }

    /**
     * Creates a new adapter over rechargeList on each call instead of updating the old one, runs
     * the fall-down animation, hides the loader and the footer, and restores layoutState last so
     * that the user keeps the position they had before the list grew. It is called from each
     * Success and Fail reply, and by the utility tab to blank the list.
     */
    private void runAdapter() {
        recharge_history_retailer adapter = new recharge_history_retailer(getContext(), rechargeList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    /**
     * Loads layout_animation_fall_down, then notifyDataSetChanged and scheduleLayoutAnimation make
     * the rows animate in on the next layout. It needs an adapter already set, which runAdapter
     * does just before calling it.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Posts {"Multi": {userId, mobileNumber, tokenNumber}} to the search endpoint with no page
     * index. The reply replaces rechargeList, so the results form one unpaged list.
     */
    private void search_recharge(String mobileNumber) {
        JSONObject reqObject = new JSONObject();
        JSONObject reqDataObj = new JSONObject();
        try {
            reqDataObj.put("userId", userId);
            reqDataObj.put("mobileNumber", mobileNumber);
            reqDataObj.put("tokenNumber", tokenNumber);
            reqObject.put("Multi", reqDataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.http) + getString(R.string.server) +  "/"+ getString(R.string.folder) + "/" +  getString(R.string.SearchRecharge);

        AndroidNetworking.post(url)
                .addJSONObjectBody(reqObject) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared on any reply before its content is checked, so a Fail reply
                        // draws an empty list.
                        if (rechargeList != null) {
                            rechargeList.clear();
                        }
                        try {
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject multiObject = object.getJSONObject("Multi");
                                String jsonDataResp = multiObject.getString("response");
                                if (jsonDataResp.equals("Success")) {
                                    JSONArray jsonarray = multiObject.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", multiObject.getString("currentBalance").toString()).putString("utilityBalance", multiObject.getString("utilityBalance").toString()).commit();
                                    // Unlike the paging replies, the balances here are shown as
                                    // the raw strings after a fixed prefix character, with no
                                    // two-decimal formatting.
                                    dashboard.balance.setText("\u20B9 " + multiObject.getString("currentBalance").toString());
                                    dashboard.ubalance.setText("\u20B9 " + multiObject.getString("utilityBalance").toString());

                                    // Reads the same ten fields as the default report; a missing
                                    // one stops the loop through the catch below.
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject anotherObject = jsonarray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("rechargeId", anotherObject.getString("rechargeId"));
                                        map.put("userRcId", anotherObject.getString("userRcId"));
                                        map.put("addDate", anotherObject.getString("addDate"));
                                        map.put("operatorId", anotherObject.getString("operatorId"));
                                        map.put("mobileNumber", anotherObject.getString("mobileNumber"));
                                        map.put("rechargeAmount", anotherObject.getString("rechargeAmount"));
                                        map.put("operatorNumber", anotherObject.getString("operatorNumber"));
                                        map.put("status", anotherObject.getString("status"));
                                        map.put("operatorName", anotherObject.getString("operatorName"));
                                        map.put("complainRecord", anotherObject.getString("complainRecord"));
                                        rechargeList.add(map);
                                    }
                                    // Drawn even with no rows, so the old rows go and the loader
                                    // closes.
                                    runAdapter();
                                } else if (jsonDataResp.equals("Fail")) {
                                    runAdapter();
                                    String jsonMessage = multiObject.getString("Message");
                                    try {
                                        ShowSnackbar(jsonMessage);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the loader is closed. searching stays true, so scroll paging stays
                        // off until a tab click or a refresh resets it.
                        loader.cancel();
                    }
                });
    }

    /**
     * Runs after onCreateView, so getView() is the inflated root that is passed to
     * ReplaceFont.replaceFonts.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }


}
