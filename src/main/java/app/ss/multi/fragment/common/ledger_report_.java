/*
 * Shows a paged ledger report in one list with two tabs: the default tab fetches account entries
 * for a chosen date range, and the utility tab fetches utility entries without dates. Each request
 * posts a JSON body wrapped in a "Multi" object carrying the user id, token number and the page
 * number held in pageIndex, with the stored auth key as the "Authentication" header. Replies are
 * appended to the shared items list, after which runAdapter builds a fresh adapter chosen by
 * request_for and restores the saved scroll position. A scroll listener asks for the next page
 * when the last row comes into view. The loading flag lets only one page request run at a time
 * until a reply or error resets it.
 */
package app.ss.multi.fragment.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.common.ledger_report;
import app.ss.multi.adapters.common.utility_acc_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by Dashboard, whose heading, balance fields and coordinator layout it writes to.
 */
public class ledger_report_ extends Fragment {

    RecyclerView recyclerView;
    View rootView;
    EditText fromDateInput, toDateInput;
    LinearLayout searchButton, searchBar, tabLayout;
    CustomLoader loader;
    /**
     * Rows of every page fetched so far for the current tab; each map holds one entry's fields as
     * strings, and the same list is handed to each new adapter.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    RelativeLayout loadingLayout;
    String userId, tokenNumber, authKey;
    Button defaultTabButton, utilityTabButton;
    /**
     * Snapshot of the list layout, taken on each downward scroll to decide whether the last row is
     * visible.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Layout manager state saved on every scroll and restored by runAdapter, so swapping in a new
     * adapter after a page arrives keeps the user's place.
     */
    Parcelable scrollState;
    /**
     * Zero-based page number sent as "index". It is static, so every instance shares it; it is
     * reset when the view is created, a search starts or the tab changes, and it advances only
     * after a Success reply.
     */
    static int pageIndex;
    /**
     * Either "default" or "utility"; picks both the endpoint the scroller calls and the adapter
     * runAdapter builds.
     */
    public static String request_for;
    SharedPreferences preferences;
    /**
     * True while no page request is pending; the scroller sets it false before a request, and each
     * reply or error callback sets it back to true.
     */
    private boolean loading = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_report, container, false);
        //Set Font Style
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        tabLayout = rootView.findViewById(R.id.tab);
        recyclerView = rootView.findViewById(R.id.rv);
        fromDateInput = rootView.findViewById(R.id.from_);
        toDateInput = rootView.findViewById(R.id.to_);
        searchButton = rootView.findViewById(R.id.search);
        searchBar = rootView.findViewById(R.id.searchbar);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // The view always starts on the default tab at the first page.
        pageIndex = 0;
        request_for = "default";

        // The cast throws ClassCastException if the host activity is not Dashboard.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Ledger Report");
        dashboard.heading.setTextSize(16);

        // Marks the default tab as selected on first show; later tab taps use the active colour
        // instead.
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // items is a field that outlives the view, so rows from an earlier view of this fragment
        // are dropped here.
        if (items != null)
            items.clear();

        // Each picker keeps its own Calendar, so reopening it starts from the day last chosen;
        // both start at the current date.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        //Get Local Data
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // These values go into every report request; the auth key is read from the "authoKey"
        // entry.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        //DatePickerDialog : FromDate
        final DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Writes the chosen day into the from field, which is what the request reads, not
                // the Calendar.
                updateFromDate(fromCalendar);
            }

        };

        //DatePickerDialog : ToDate
        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }

        };

        // Open DatePicker Dialog
        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard so it does not sit over the picker.
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), fromDate, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Open DatePicker Dialog
        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), toDate, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //Click on Search Button
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Clear Items Previous
                if (items != null)
                    items.clear();
                // A new search starts again from the first page, replacing any rows shown.
                pageIndex = 0;

                //Search the Report according to the date
                if (fromDateInput.getText().toString().length() != 0 && toDateInput.getText().toString().length() != 0) {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        // The loader stays up until runAdapter or onError cancels it.
                        acc_report(loading);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                } else {
                    // Any exception while showing the message is swallowed, so the click handler
                    // does not throw.
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {

                    }
                }
            }
        });

        //Click on Default Tab
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back to the default tab shows the date bar, clears dates and rows, and
                // draws an empty list; nothing is fetched until a new search.
                searchBar.setVisibility(View.VISIBLE);
                request_for = "default";
                pageIndex = 0;
                fromDateInput.setText("");
                toDateInput.setText("");
                if (items != null)
                    items.clear();
                // With items empty this sets an empty default adapter, removing the utility rows
                // from view.
                runAdapter();
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        });


        //Click on Utility Tab
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The utility report has no date range, so the date bar is hidden and the first
                // page is fetched at once.
                searchBar.setVisibility(View.GONE);
                request_for = "utility";
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (items != null)
                    items.clear();

                if (Utils.isNetworkConnectedAvail(getContext())) {
                    pageIndex = 0;
                    request_for = "utility";
                    loader.show();
                    get_report_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Installed once per view; it serves both tabs by reading request_for at scroll time.
        recyclerview_scroller();

        return rootView;
    }

    // Update From Date
    private void updateFromDate(Calendar myCalendar) {
        // Two-digit day and month, so day 5 of month index 2 becomes 05-03 followed by the
        // four-digit year; Locale.US keeps the digits ASCII.
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateInput.setText(sdf.format(myCalendar.getTime()));
    }

    // Update To Date
    private void updateToDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateInput.setText(sdf.format(myCalendar.getTime()));
    }

    // Run The Main Adapter
    private void runAdapter() {
        RecyclerView.Adapter mAdapter;
        // contentEquals compares the text, so the adapter follows whichever tab is current when a
        // reply lands.
        if (request_for.contentEquals("default")) {
            // A new adapter is built over the same items list each time, so all pages fetched so
            // far are shown.
            mAdapter = new ledger_report(getContext(), items);
        } else if (request_for.contentEquals("utility")) {
            mAdapter = new utility_acc_report(getContext(), items);
        } else {
            return;
        }

        recyclerView.setAdapter(mAdapter);
        runLayoutAnimation(recyclerView);
        // Closing the loader and the paging footer here means every path that draws the list also
        // ends the wait.
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        // Setting a new adapter resets the position; restoring the state saved by the scroll
        // listener puts the user back where they were.
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }


    //Run Layout Animation
    private void runLayoutAnimation(RecyclerView recyclerView) {

        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        // The data is refreshed before scheduling, so the fall-down animation runs over the new
        // rows on the next layout.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    // Account Report ( Default )
    private void acc_report(final boolean loading1) {
        // The endpoint is joined from string resources as protocol, server, slash, folder, slash
        // and report path.
        String accReportURL = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AccountReport);
        String numberIndex = Integer.toString(pageIndex);
        JSONObject jsonObjectAccRep = new JSONObject();
        JSONObject jsonObjectAcc = new JSONObject();
        try {
            jsonObjectAcc.put("userId", userId);
            // Page numbers are sent as strings, so pageIndex 2 goes out as "2".
            jsonObjectAcc.put("index", numberIndex);
            // The dates go out exactly as the fields show them, in the dd-MM-yyyy form the pickers
            // write.
            jsonObjectAcc.put("fromDate", fromDateInput.getText().toString());
            jsonObjectAcc.put("toDate", toDateInput.getText().toString());
            jsonObjectAcc.put("tokenNumber", tokenNumber);
            // The server expects every field inside a top-level "Multi" object.
            jsonObjectAccRep.put("Multi", jsonObjectAcc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(accReportURL)
                .addJSONObjectBody(jsonObjectAccRep)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok---", "**" + response);
                        // Replies without a "Multi" object are ignored apart from reopening paging
                        // below.
                        if (response.has("Multi")) {
                            try {
                                JSONObject jsonObjResponse = new JSONObject(response.toString());
                                JSONObject jsonObject = jsonObjResponse.getJSONObject("Multi");

                                String responseResult = jsonObject.getString("response");

                                // Only the exact strings "Success" and "Fail" are handled; any
                                // other value leaves the list untouched.
                                if (responseResult.equals("Success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                                    // Balances are only updated from a page that has rows; an
                                    // empty page just redraws so the loader closes.
                                    if (jsonArray.length() > 0) {
                                        // The latest balances are cached in preferences with
                                        // commit, which writes before returning, and are then
                                        // shown on the dashboard.
                                        preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                                .putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();

                                        // Shown with two decimals, so "1234.5" appears as 1234.50.
                                        dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                        dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject getObject = jsonArray.getJSONObject(i);

                                            HashMap<String, String> dataItem = new HashMap<>();
                                            // Any missing key makes getString throw; the catch
                                            // below swallows it, so pageIndex does not advance for
                                            // that reply.
                                            dataItem.put("PAYMENT_TO", getObject.getString("PAYMENT_TO"));
                                            dataItem.put("STATUS", getObject.getString("STATUS"));
                                            dataItem.put("DATE_TIME", getObject.getString("DATE_TIME"));
                                            dataItem.put("USERBALANCE", getObject.getString("USERBALANCE"));
                                            dataItem.put("CREDIT_DEBIT", getObject.getString("CREDIT_DEBIT"));
                                            dataItem.put("TRANSFERTYPE", getObject.getString("TRANSFERTYPE"));
                                            dataItem.put("AMOUNT", getObject.getString("AMOUNT"));
                                            dataItem.put("MOBILENUMBER", getObject.getString("MOBILENUMBER"));

                                            items.add(dataItem);
                                        }
                                        if (items.size() > 0) {
                                            runAdapter();
                                        }
                                    } else {
                                        runAdapter();
                                    }
                                    // Moves to the next page after any Success reply, including an
                                    // empty one.
                                    pageIndex++;
                                } else if (responseResult.equals("Fail")) {
                                    // Redraws the rows already held, which closes the loader,
                                    // before showing the server's message.
                                    runAdapter();
                                    String msgStr = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(msgStr);
                                    } catch (Exception e) {

                                    }
                                }

                            } catch (JSONException e) {

                            }
                        }
                        // Reopens paging after every reply, whatever it held, so the next scroll
                        // to the bottom can fetch again.
                        ledger_report_.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // handle error
                        loader.cancel();
                        // A failed request hides both the full-screen loader and the paging
                        // footer, and reopens paging so a later scroll asks again.
                        loadingLayout.setVisibility(View.INVISIBLE);
                        ledger_report_.this.loading = true;
                    }
                });
    }

    // Utility Report
    private void get_report_utility(final boolean loading1) {
        // Same request shape as the default report, but without dates.
        String utilityReportURL = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityAccountReport);

        String numberIndex = Integer.toString(pageIndex);
        JSONObject jsonObjectGetReportUtility = new JSONObject();
        JSONObject jsonObjectGetR = new JSONObject();
        try {
            jsonObjectGetR.put("userId", userId);
            jsonObjectGetR.put("index", numberIndex);
            jsonObjectGetR.put("tokenNumber", tokenNumber);
            jsonObjectGetReportUtility.put("Multi", jsonObjectGetR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(utilityReportURL)
                .addJSONObjectBody(jsonObjectGetReportUtility)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObjResponse = new JSONObject(response.toString());
                                JSONObject jsonObject = jsonObjResponse.getJSONObject("Multi");

                                String responseResult = jsonObject.getString("response");

                                if (responseResult.equals("Success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                                    // Unlike the default report, balances are updated even when
                                    // the page has no rows.
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject getObject = jsonArray.getJSONObject(i);

                                        HashMap<String, String> dataItem = new HashMap<>();
                                        dataItem.put("PAYMENT_TO", getObject.getString("PAYMENT_TO"));
                                        dataItem.put("STATUS", getObject.getString("STATUS"));
                                        dataItem.put("DATE_TIME", getObject.getString("DATE_TIME"));
                                        // Utility rows store the balance as FINAL_AMOUNT, the
                                        // amount as DEBIT and the number as MOBILE_NUMBER, and
                                        // carry no CREDIT_DEBIT field.
                                        dataItem.put("FINAL_AMOUNT", getObject.getString("USERBALANCE"));
                                        dataItem.put("DEBIT", getObject.getString("AMOUNT"));
                                        dataItem.put("TRANSFERTYPE", getObject.getString("TRANSFERTYPE"));
                                        dataItem.put("MOBILE_NUMBER", getObject.getString("MOBILENUMBER"));

                                        items.add(dataItem);
                                    }
                                    // Drawn even with no rows, so the loader closes.
                                    runAdapter();
                                    // Advances the page after every Success reply.
                                    pageIndex++;
                                } else if (responseResult.equals("Fail")) {
                                    // Redraws what is held so the loader closes, then shows the
                                    // server's message.
                                    runAdapter();
                                    String mesgStr = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(mesgStr);
                                    } catch (Exception e) {

                                    }
                                }

                            }
                        } catch (JSONException e) {

                        }
                        // Reopens paging after every reply, whatever it held.
                        ledger_report_.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // handle error
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        ledger_report_.this.loading = true;
                    }
                });

    }

    // Show the Snackbar
    private void ShowSnackbar(String msg) {
        // The snackbar is made with empty text on the dashboard's layout, and its own text view is
        // hidden so only the custom view shows.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = snackLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackLayout.setPadding(10, 0, 0, 0);
        // Inserted at index 0, so the custom view comes before the snackbar's own children.
        snackLayout.addView(snackView, 0);
        snackbar.show();
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved on every scroll, so runAdapter can restore the place after the next page
                // redraws the list.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Only downward scrolls while online can trigger a fetch.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // True once the last row is in view. For example, 5 visible rows
                            // starting at position 15 of 20 give 5 + 15 = 20, which meets the
                            // total of 20 and fetches the next page.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // Cleared before the request, so further scroll events cannot
                                // start a second one; the footer shows until the reply.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                // request_for picks the endpoint; on the default tab this reuses
                                // the dates still in the fields.
                                if (request_for.contentEquals("utility")) {
                                    get_report_utility(loading);
                                } else if (request_for.contentEquals("default")) {
                                    acc_report(loading);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
