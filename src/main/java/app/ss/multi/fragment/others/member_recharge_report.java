/*
 * Shows a paged recharge history for one mobile number over a chosen date range, with two tabs
 * that switch between a default report and a utility report. The user picks both dates in date
 * dialogs and types a number, which triggers server suggestions after two characters; a search
 * resets `pageIndex` and calls `search_recharge` or `search_recharge_utility` according to
 * `request_for`. Each successful response appends rows to `rechargeList`, rebuilds the list
 * through `runAdapter` and advances `pageIndex`, and the scroll listener requests the next page
 * when the last row comes into view. The `loading` flag lets only one scroll-driven request run at
 * a time, and `layoutManagerState` keeps the scroll position across adapter rebuilds. Credentials
 * are read from shared preferences in `onCreateView`, before any request can be sent.
 */
package app.ss.multi.fragment.others;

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
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.common.suggestion_adapter;
import app.ss.multi.adapters.others.member_recharge_report_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class member_recharge_report extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomLoader progressLoader;
    SharedPreferences preferences;
    String userId, tokenNumber, mobileNumber, authKey;
    RelativeLayout loadItemsLayout;
    /**
     * Static, so its value is shared by every instance and outlives this one. It is reset to 0 in
     * onCreateView, on each tab switch and on each new search, and it is raised only after a
     * "Success" response. It is sent to the server as the "index" string.
     */
    static int pageIndex;
    /**
     * These three are written only by the scroll listener, where they decide whether the last row
     * is on screen.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    ImageView scrollUpButton;
    /**
     * Gates scroll-driven paging. The scroll listener sets it false when it starts a page request,
     * and every onResponse and onError of both report requests sets it back to true.
     */
    private boolean loading = true;
    /**
     * Captured on every scroll and restored in runAdapter, so building a new adapter for an
     * appended page does not jump the list back to the top.
     */
    Parcelable layoutManagerState;

    /**
     * Static and holds either "default" or "utility". Each search and scroll fetch uses it to
     * choose the endpoint, and any other value sends no request.
     */
    public static String request_for;
    Button defaultTabButton , utilityTabButton;

    EditText fromDateEdit, toDateEdit;
    AutoCompleteTextView searchView;
    ImageView searchIcon;
    Dashboard dashboard;

    /**
     * Each row maps fixed keys (addDate, mobileNumber, rechargeAmount, status, companyName,
     * operatorName, operatorNumber) to strings. Pages accumulate here until a new search or tab
     * switch clears the list, and runAdapter passes the whole list to each new adapter.
     */
    ArrayList<HashMap<String, String>> rechargeList = new ArrayList<HashMap<String, String>>();
    /**
     * Parallel to suggestionCompanies: index i in both lists comes from the same entry of the
     * suggestion response.
     */
    List<String> suggestionNumbers = new ArrayList<String>();
    List<String> suggestionCompanies = new ArrayList<String>();

    /**
     * The stock snackbar text is hidden and the custom layout is inserted at child index 0, so
     * only the custom message shows. It relies on dashboard, which is set in onCreateView, and
     * every caller wraps it in a try/catch that ignores any exception.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView imageView = snackView.findViewById(R.id.image);
        TextView message = snackView.findViewById(R.id.tv);
        message.setText(msg);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The font replacement walks the finished view tree here, after onCreateView has returned
        // it.
        ViewGroup root = (ViewGroup) getView();
        ReplaceFont.replaceFonts(root);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.member_recharge_report, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // Both statics are reset each time the view is created, because a value left over from an
        // earlier screen would otherwise carry into this one.
        pageIndex = 0;
        request_for = "default";
        recyclerView = rootView.findViewById(R.id.rv);
        fromDateEdit = rootView.findViewById(R.id.from_);
        toDateEdit = rootView.findViewById(R.id.to_);
        searchIcon = rootView.findViewById(R.id.search_icon);
        searchView = rootView.findViewById(R.id.searchview);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        scrollUpButton = rootView.findViewById(R.id.upward);
        progressLoader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // The cast requires the host activity to be a Dashboard, whose heading, balance fields and
        // snackbar root this fragment uses.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Member Recharge Report");
        dashboard.heading.setTextSize(16.0f);

        // The default tab starts highlighted to match request_for being "default".
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // These values are read once per view creation and sent unchanged with every request. Any
        // key missing from preferences yields null.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // Drops rows left from an earlier view of the same fragment instance, since the field
        // outlives the view.
        if (rechargeList != null) {
            rechargeList.clear();
        }

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Both calendars start at the current date and keep the last picked date, so each dialog
        // reopens on the previous choice.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker gives a zero-based month, which matches Calendar.MONTH, so the value
                // is stored without adjustment.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, month);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateFromDate(fromCalendar);
            }
        };

        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, month);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateToDate(toCalendar);
            }
        };

        fromDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the date dialog.
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), fromDateListener, fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), toDateListener, toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the box holds two or more characters, every change sends an autosuggest
                // request. Typing "98" and then "987" sends two requests, and whichever reply
                // arrives last supplies the suggestion adapter.
                int number_length = searchView.getText().length();
                String number_string = searchView.getText().toString();
                if (number_length >= 2) {
                    autosuggest(number_string);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false leaves the event
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The list is emptied before validation, so an invalid search still drops the
                    // old rows, and the list shown is told so.
                    if (rechargeList != null){
                        rechargeList.clear();
                    }
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    Utils.hideSoftKeyboard(getActivity());
                    mobileNumber = searchView.getText().toString();

                    // Dates are checked before the number. An empty date shows the date message
                    // whatever the number is, and a number of 9 characters with both dates set
                    // shows the mobile message. Only the length is checked, so any 10 or more
                    // characters pass.
                    if (fromDateEdit.getText().toString().length() != 0 && toDateEdit.getText().toString().length() != 0){
                        if (mobileNumber.length() >= 10) {
                            progressLoader.show();
                            // A new search always starts from page 0. The loader shown just above
                            // is closed by runAdapter or by the request's onError.
                            pageIndex = 0;
                            if (request_for.contentEquals("default")) {
                                search_recharge(mobileNumber);
                            } else if (request_for.contentEquals("utility")){
                                search_recharge_utility(mobileNumber);
                            }
                        } else {
                            try {
                                ShowSnackbar("Please enter a valid mobile number.");
                            } catch (Exception e) {

                            }
                        }
                    }else {
                        try {
                            ShowSnackbar("Please enter a valid date.");
                        } catch (Exception e) {

                        }
                    }
                }
                return false;
            }
        });

        // Runs the same clear, validate and dispatch steps as the keyboard search action.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rechargeList != null){
                    rechargeList.clear();
                }
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = searchView.getText().toString();

                if (fromDateEdit.getText().toString().length() != 0 && toDateEdit.getText().toString().length() != 0){
                    if (mobileNumber.length() >= 10) {
                        progressLoader.show();
                        pageIndex = 0;
                        if (request_for.contentEquals("default")) {
                            search_recharge(mobileNumber);
                        } else if (request_for.contentEquals("utility")){
                            search_recharge_utility(mobileNumber);
                        }
                    } else {
                        try {
                            ShowSnackbar("Please enter a valid mobile number.");
                        } catch (Exception e) {

                        }
                    }
                }else {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {

                    }
                }
            }
        });

        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs resets the page, dates, number and rows, and shows the empty list
                // without fetching anything. A new search is needed to load data for this tab.
                request_for = "default";
                pageIndex = 0;
                fromDateEdit.setText("");
                toDateEdit.setText("");
                // Clearing the box fires onTextChanged with length 0, which stays below the
                // two-character limit, so no suggestion request is sent.
                searchView.setText("");
                if (rechargeList!=null){
                    rechargeList.clear();
                }
                // With the list just cleared, this shows an empty list and also closes the loader
                // and the paging footer.
                runAdapter();

                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The utility tab mirrors the default tab: it swaps the highlight colours, clears
                // all inputs and rows, and loads nothing until the next search.
                request_for = "utility";
                pageIndex = 0;
                fromDateEdit.setText("");
                toDateEdit.setText("");
                searchView.setText("");
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (rechargeList!=null){
                    rechargeList.clear();
                }
                runAdapter();
            }
        });

        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the first row. The listener below then hides this button once
                // position 0 is first on screen.
                recyclerView.smoothScrollToPosition(0);
            }
        });

        recyclerview_scroller();

        return rootView;
    }

    /**
     * Adds the listener that toggles the scroll-up button, saves the scroll position and triggers
     * the next page fetch.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The button appears once the first visible row is past position 0 and is hidden
                // when row 0 is first again. A position of -1, as with no rows, leaves it as it
                // was.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    scrollUpButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    scrollUpButton.setVisibility(View.GONE);
                }

                // Saved on every scroll so runAdapter can put the list back at the same place
                // after appending a page.
                layoutManagerState = recyclerView.getLayoutManager().onSaveInstanceState();

                // Load the next page once the end of the list is reached
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {

                    // Paging runs only on downward scrolls while a network is available. With 10
                    // rows visible starting at position 15 and 25 rows in total, 10 + 15 >= 25, so
                    // the next page is requested. Setting loading to false blocks further requests
                    // until a response or error resets it.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                            loading = false;
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            if (request_for.contentEquals("default")){
                                // Uses the number from the last search and the current pageIndex,
                                // which the previous successful response has already advanced.
                                search_recharge(mobileNumber);
                            } else if (request_for.contentEquals("utility")){
                                search_recharge_utility(mobileNumber);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh adapter over the whole list on every call, replays the fall-down animation
     * and closes both the full-screen loader and the bottom loading footer. It then restores the
     * last saved scroll state so appended rows do not reset the position.
     */
    private void runAdapter() {

        member_recharge_report_adapter adapter = new member_recharge_report_adapter(getContext(), rechargeList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        progressLoader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutManagerState);
    }

    /**
     * The adapter must already be set, because it is notified here so the layout animation runs on
     * the new rows.
     */
    private void runLayoutAnimation(RecyclerView recyclerView) {

        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void search_recharge(String mobileNumber) {
        // The page is sent as a string: page 0 goes as "0", and after one successful response the
        // next request sends "1".
        final String page_number_ = Integer.toString(pageIndex);

        // The request body wraps the fields in a "Multi" object, and the server's reply is read
        // from the same key.
        JSONObject requestBody = new JSONObject();
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("userId", userId);
            requestData.put("mobileNumber", mobileNumber);
            requestData.put("fromDate", fromDateEdit.getText().toString());
            requestData.put("toDate", toDateEdit.getText().toString());
            requestData.put("index", page_number_);
            requestData.put("tokenNumber", tokenNumber);
            requestBody.put("Multi", requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is assembled from string resources, and the auth key goes in an "Authentication"
        // header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.MemberRechargeHistory))
                .addJSONObjectBody(requestBody).addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without "Multi" changes nothing but the loading flag. A
                            // "Success" reply updates balances and appends rows, and a "Fail"
                            // reply redraws the current list and shows the server's "Message".
                            if (response.has("Multi")) {
                                JSONObject jsonObj = new JSONObject(response.toString());
                                JSONObject parentObj = jsonObj.getJSONObject("Multi");
                                String response_ = parentObj.getString("response");
                                if (response_.equals("Success")) {

                                    JSONArray jsonArray = parentObj.getJSONArray("data");
                                    // Both balances are stored in preferences and shown on the
                                    // dashboard with two decimals, so "1234.5" is shown as
                                    // "1234.50".
                                    preferences.edit().putString("currentBalance", parentObj.getString("currentBalance").toString()).
                                            putString("utilityBalance", parentObj.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(parentObj.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(parentObj.getString("utilityBalance").toString())));

                                    // Each entry of "data" becomes one map with fixed keys and is
                                    // appended to the rows from earlier pages. If a field is
                                    // missing, the JSONException ends parsing: rows added before
                                    // it stay in the list, but runAdapter is not called and
                                    // pageIndex does not advance.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        HashMap<String, String> hash = new HashMap<String, String>();
                                        hash.put("addDate", jsonObject1.getString("addDate"));
                                        hash.put("mobileNumber", jsonObject1.getString("mobileNumber"));
                                        hash.put("rechargeAmount", jsonObject1.getString("rechargeAmount"));
                                        hash.put("status", jsonObject1.getString("status"));
                                        hash.put("companyName", jsonObject1.getString("companyName"));
                                        hash.put("operatorName", jsonObject1.getString("operatorName"));
                                        hash.put("status", jsonObject1.getString("status"));
                                        hash.put("operatorNumber", jsonObject1.getString("operatorNumber"));
                                        rechargeList.add(hash);
                                    }

                                    // The adapter is rebuilt even with no rows, so the loader
                                    // closes.
                                    runAdapter();
                                    // Advanced only after a successful page, so a failed or
                                    // unparsed reply makes the next scroll ask for the same page
                                    // again.
                                    pageIndex = pageIndex + 1;
                                } else if (response_.equals("Fail")) {
                                    // Called before the message is read, so the loader closes even
                                    // if "Message" is missing.
                                    runAdapter();
                                    String Message = parentObj.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }

                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Reopens the paging gate after any reply, so a later scroll can fetch
                        // again.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the loader and footer are hidden, nothing is added
                        // to the list and the gate reopens.
                        progressLoader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    /**
     * Same request and reply handling as search_recharge, but it posts to the utility history
     * endpoint and takes the operator name from a different field.
     */
    private void search_recharge_utility(String mobileNumber) {
        final String page_number_ = Integer.toString(pageIndex);

        JSONObject requestBody = new JSONObject();
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("userId", userId);
            requestData.put("mobileNumber", mobileNumber);
            requestData.put("fromDate", fromDateEdit.getText().toString());
            requestData.put("toDate", toDateEdit.getText().toString());
            requestData.put("index", page_number_);
            requestData.put("tokenNumber", tokenNumber);
            requestBody.put("Multi", requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityMemberRechargeHistory))
                .addJSONObjectBody(requestBody).addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObj = new JSONObject(response.toString());
                                JSONObject parentObj = jsonObj.getJSONObject("Multi");
                                String response_ = parentObj.getString("response");
                                if (response_.equals("Success")) {

                                    JSONArray jsonArray = parentObj.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", parentObj.getString("currentBalance").toString()).
                                            putString("utilityBalance", parentObj.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(parentObj.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(parentObj.getString("utilityBalance").toString())));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        HashMap<String, String> hash = new HashMap<String, String>();
                                        hash.put("addDate", jsonObject1.getString("addDate"));
                                        hash.put("mobileNumber", jsonObject1.getString("mobileNumber"));
                                        hash.put("rechargeAmount", jsonObject1.getString("rechargeAmount"));
                                        hash.put("status", jsonObject1.getString("status"));
                                        hash.put("companyName", jsonObject1.getString("companyName"));
                                        // Utility rows carry "serviceName", which is stored under
                                        // "operatorName" so the adapter reads the same key for
                                        // both tabs.
                                        hash.put("operatorName", jsonObject1.getString("serviceName"));
                                        hash.put("status", jsonObject1.getString("status"));
                                        hash.put("operatorNumber", jsonObject1.getString("operatorNumber"));
                                        rechargeList.add(hash);
                                    }

                                    runAdapter();
                                    pageIndex = pageIndex + 1;
                                } else if (response_.equals("Fail")) {
                                    runAdapter();
                                    String Message = parentObj.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }

                                }
                            }
                        } catch (JSONException e) {

                        }
                        // The gate reopens here exactly as in the default report, whatever the
                        // reply held.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network error hides the loader and footer, adds no rows and leaves
                        // pageIndex unchanged.
                        progressLoader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    /**
     * The date is written as a two-digit day, two-digit month and four-digit year joined by
     * hyphens, the same text sent as fromDate and toDate. Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    private void updateFromDate(Calendar fromCalendar) {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        fromDateEdit.setText(f.format(fromCalendar.getTime()));
    }

    private void updateToDate(Calendar toCalendar) {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        toDateEdit.setText(f.format(toCalendar.getTime()));
    }

    /**
     * Sends the typed text as "searchKey" and fills the two parallel suggestion lists from the
     * "result" array of a successful reply.
     */
    private void autosuggest(String number) {
        JSONObject requestBody = new JSONObject();
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("userId", userId);
            requestData.put("searchKey", number);
            requestData.put("tokenNumber", tokenNumber);
            requestBody.put("Multi", requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AutoSuggest))
                .addJSONObjectBody(requestBody).addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                // Both lists are emptied before parsing, so a reply never mixes
                                // with suggestions from an earlier key.
                                if (suggestionNumbers == null && suggestionCompanies == null) {
                                    suggestionNumbers = new ArrayList<String>();
                                    suggestionCompanies = new ArrayList<String>();
                                } else {
                                    suggestionNumbers.clear();
                                    suggestionCompanies.clear();
                                }
                                JSONObject jsonObj = new JSONObject(response.toString());
                                JSONObject parentObj = jsonObj.getJSONObject("Multi");
                                String response_ = parentObj.getString("response");
                                // Only a "Success" reply builds a new suggestion adapter.
                                // Otherwise the lists stay empty and the box keeps its current
                                // adapter.
                                if (response_.equals("Success")) {
                                    JSONArray jsonArray = parentObj.getJSONArray("result");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject subModel = jsonArray.getJSONObject(i);
                                        suggestionNumbers.add(subModel.getString("mobileNumber"));
                                        suggestionCompanies.add(subModel.getString("companyName"));
                                    }
                                    try {
                                        // Any exception while building the adapter is ignored, so
                                        // a failed update leaves the earlier suggestions in place.
                                        setSuggestions();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Closes the shared loader even though this request does not open it.
                        progressLoader.cancel();
                    }
                });
    }

    /**
     * Each call attaches a new adapter over both parallel lists, which the adapter receives in the
     * same order as the reply.
     */
    private void setSuggestions() {
        suggestion_adapter adapter = new suggestion_adapter(getContext(), R.layout.suggestion_item,
                suggestionNumbers, suggestionCompanies);
        searchView.setAdapter(adapter);
    }
}
