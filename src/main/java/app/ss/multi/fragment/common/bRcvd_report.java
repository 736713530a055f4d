/*
 * Shows a paged list of received-balance records for a chosen date range and one of two request
 * kinds, set by two tab buttons. onCreateView binds the views and reads the user id, token and
 * auth key from shared preferences. It also installs listeners for the date pickers, the search
 * button, the two tabs and the scroll-to-top button. A search or a scroll to the list's end calls
 * get_report_utility, which posts a JSON body and, on success, appends rows to reportItems,
 * rebuilds the adapter and advances pageIndex. The loading flag lets the scroll listener start
 * only one page request until a callback sets it back.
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
import app.ss.multi.adapters.common.bRcvd_adapter;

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

public class bRcvd_report extends Fragment{
    /**
     * Static, so every instance of this fragment shares it. It is set to 0 on view creation, on
     * search and on each tab switch, and it is raised only after a Success response, so a failed
     * request asks for the same index again.
     */
    static int pageIndex;
    /**
     * Sent as requestFor. It is "Recharge" for the default tab and "Utility" for the other, and it
     * is static like pageIndex.
     */
    public static String request_for;
    View rootView;
    ImageView scrollUpButton;
    LinearLayout searchLayout, searchBar;
    EditText fromDateField, toDateField;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey;
    Button defaultTabButton, utilityTabButton;
    RecyclerView recyclerView;
    /**
     * Layout manager state saved on each scroll and restored after runAdapter swaps in a new
     * adapter, so appending a page does not jump the list back to the top.
     */
    Parcelable listState;
    RelativeLayout loadingLayout;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    /**
     * True when no page request is pending. The scroll listener clears it before requesting, and
     * both response callbacks set it back to true.
     */
    private boolean loading = true;
    /**
     * Rows from every page fetched so far, each holding transferAmount, addDate and companyName.
     * It is cleared on search, on tab switch and on view creation.
     */
    ArrayList<HashMap<String, String>> reportItems = new ArrayList<>();

    /**
     * Builds a long Snackbar on the dashboard's cl view, hides its own text and puts the custom
     * layout at index 0 with the message centred in white. dashboard must already be set by
     * onCreateView.
     */
    private void ShowSnackbar(String data) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snack = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSnackbar = snack.findViewById(R.id.snackbar_text);
        textViewSnackbar.setVisibility(View.INVISIBLE);

        View snackView = LayoutInflater.from(getContext())
                .inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(data);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snack.setPadding(10, 0, 0, 0);
        snack.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts one page request, then handles the reply on the listener. The body has the form
     * {"Multi": {userId, fromDate, toDate, requestFor, index, tokenNumber}}, with the dates taken
     * as typed and the index as a string, for example pageIndex 2 gives "2".
     */
    private void get_report_utility(boolean loading) {
        String newPageIndex = Integer.toString(pageIndex);
            JSONObject json = new JSONObject();
            JSONObject innerObj = new JSONObject();
            try {
                innerObj.put("userId", userId);
                innerObj.put("fromDate", fromDateField.getText().toString());
                innerObj.put("toDate", toDateField.getText().toString());
                innerObj.put("requestFor", request_for);
                innerObj.put("index", newPageIndex);
                innerObj.put("tokenNumber", tokenNumber);
                json.put("Multi", innerObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        // The URL joins the http, server, folder and BalanceRecivedList string resources with "/"
        // between the last three, and authKey goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BalanceRecivedList))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject inner = jsonObject.getJSONObject("Multi");
                                String responsecheck = inner.getString("response");
                                // Only "Success" and "Fail" are handled. Any other response value
                                // leaves the list and loader as they are.
                                if (responsecheck.equals("Success")) {
                                    JSONArray ja = inner.getJSONArray("data");
                                    // Both balances are stored as strings with commit, which
                                    // writes synchronously, before the dashboard labels are
                                    // updated from the same values.
                                    preferences.edit()
                                            .putString("currentBalance", inner.getString("currentBalance").toString())
                                            .putString("utilityBalance", inner.getString("utilityBalance").toString())
                                            .commit();
                                    // Shown with two decimals, so "250.5" becomes "250.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(inner.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(inner.getString("utilityBalance").toString())));

                                    // Each element of data becomes one map appended after the rows
                                    // of earlier pages, so the list grows page by page.
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject transaction = ja.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("transferAmount", transaction.getString("transferAmount"));
                                        map.put("addDate", transaction.getString("addDate"));
                                        map.put("companyName", transaction.getString("companyName"));
                                        reportItems.add(map);
                                    }
                                    // Rebuilt even when the list is empty, so a search with no
                                    // rows shows none and the loader closes.
                                    runAdapter();
                                    // Raised only here, after the rows were added, so the next
                                    // scroll asks for the following page.
                                    pageIndex++;
                                } else if (responsecheck.equals("Fail")) {
                                    // Rebuilding first closes the loader and loading row before
                                    // the server's Message is shown. Errors from the snackbar are
                                    // ignored.
                                    runAdapter();
                                    String Message = inner.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                        } catch (JSONException e) {

                        }
                        // Reached after any handled response, including a JSON parse error, so a
                        // later scroll can start a request again.
                        bRcvd_report.this.loading = true;
                    }
                    @Override
                    public void onError(ANError anError) {
                        // loading is set back, so a later scroll asks for the page again.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        bRcvd_report.this.loading = true;
                    }
                });
    }

    /**
     * Adds the listener that toggles the scroll-up button and fetches the next page when the end
     * of the list is reached.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //Effect for scroll up button
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    scrollUpButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    scrollUpButton.setVisibility(View.GONE);
                }
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                // A page is fetched only when the network is up and the user scrolls downward (dy
                // > 0).
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // Fires when the last visible row reaches the end. For example, 8
                            // visible rows starting at 12 with 20 in total gives 20 >= 20, so the
                            // next page is requested.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // Cleared before the request so that further scroll events cannot
                                // send the same page again while it is pending.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                get_report_utility(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Makes a new adapter over the shared reportItems list on every call, animates it, closes both
     * the dialog loader and the inline loading row, and then restores the saved scroll position.
     */
    private void runAdapter() {
        bRcvd_adapter adapter = new bRcvd_adapter(getContext(), reportItems);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        //Reset recycler view to last scrolled item
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }

    /**
     * Requires an adapter already set, since getAdapter is used to notify the change before the
     * fall-down layout animation is scheduled.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    private void updateFromDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits ASCII. Day and month are padded to two digits and joined by
        // dashes, which is the text sent as fromDate and toDate.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateField.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateToDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateField.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView returns the inflated tree whose fonts are replaced.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.btransfer_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = rootView.findViewById(R.id.rv);
        fromDateField = rootView.findViewById(R.id.from_);
        toDateField = rootView.findViewById(R.id.to_);
        scrollUpButton = rootView.findViewById(R.id.upward);
        searchLayout = rootView.findViewById(R.id.search);
        searchBar = rootView.findViewById(R.id.searchbar);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Resets the shared static state so a fresh view starts on the first page of the Recharge
        // kind.
        pageIndex = 0;
        request_for = "Recharge";
        // The host activity must be a Dashboard, since its heading, balance labels and cl view are
        // used directly.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Received Report");
        dashboard.heading.setTextSize(16);
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // Read with a null default, so a missing key is sent as null in the request.
        authKey = preferences.getString("authoKey", null);

        //Clear to get new data
        if (reportItems != null) {
            reportItems.clear();
        }

        // Each picker reopens on its last chosen date because these calendars keep it, and both
        // start at the current date.
        final Calendar _fromCalendar = Calendar.getInstance();
        final Calendar _toCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener _fromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                _fromCalendar.set(Calendar.YEAR, year);
                // DatePicker months are 0-based like Calendar.MONTH, so the value is stored
                // unchanged.
                _fromCalendar.set(Calendar.MONTH, monthOfYear);
                _fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(_fromCalendar);
            }
        };
        final DatePickerDialog.OnDateSetListener _toDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                _toCalendar.set(Calendar.YEAR, year);
                _toCalendar.set(Calendar.MONTH, monthOfYear);
                _toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(_toCalendar);
            }
        };

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), _fromDate, _fromCalendar
                        .get(Calendar.YEAR), _fromCalendar.get(Calendar.MONTH),
                        _fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), _toDate, _toCalendar
                        .get(Calendar.YEAR), _toCalendar.get(Calendar.MONTH),
                        _toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows are cleared before the date check, so an invalid search still empties the
                // list data.
                if (reportItems != null) {
                    reportItems.clear();
                }
                // Only checks that both fields are non-empty. The dates can be set only through
                // the pickers, since the fields open a dialog on click.
                if (fromDateField.getText().toString().length() == 0 || toDateField.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {
                    }
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        pageIndex = 0;//Reset page index
                        // The loader stays up until runAdapter or onError cancels it.
                        loader.show();
                        get_report_utility(loading);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // Switching tab clears the dates and rows, resets the page and shows an empty list.
        // Nothing is fetched until the next search.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                request_for = "Recharge";
                fromDateField.setText("");
                toDateField.setText("");
                if (reportItems != null) {
                    reportItems.clear();
                }
                pageIndex = 0;
                runAdapter();
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        });

        // Same steps as the default tab but for "Utility". request_for is set before any later
        // search reads it, so the order of the remaining steps does not change the result.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                request_for = "Utility";
                fromDateField.setText("");
                toDateField.setText("");
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (reportItems != null) {
                    reportItems.clear();
                }
                runAdapter();
                pageIndex = 0;
                request_for = "Utility";
            }
        });

        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        // Added once for each view creation, after layoutManager and loadingLayout are set, since
        // the listener uses both.
        recyclerview_scroller();
        return rootView;
    }
}
