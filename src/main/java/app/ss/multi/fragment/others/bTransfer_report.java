/*
 * Shows a paged list of balance transfers between two chosen dates, for either the "Recharge" or
 * the "Utility" balance. The date fields are filled through date pickers. The search button resets
 * the page index and asks the server for the first page, and scrolling to the bottom of the list
 * asks for the next one. Each reply appends rows to transferList, rebuilds the adapter while
 * keeping the scroll position, refreshes the dashboard balances and moves requestIndex on. The
 * loading flag, requestIndex and request_for are shared by the click handlers, the scroll listener
 * and the response callbacks.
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

public class bTransfer_report extends Fragment {

    /**
     * Guards against duplicate page requests: the scroll listener clears it before asking for a
     * page, and the response and error callbacks set it back.
     */
    private boolean loading = true;
    String userId, tokenNumber, authKey;
    /**
     * Page number sent as "index". It is static, so every instance of this screen shares it; it is
     * reset to 0 in onCreateView, on search and on tab change.
     */
    static int requestIndex;
    CustomLoader loader;

    SharedPreferences preferences;
    /**
     * Static tab choice sent as "requestFor"; the tab buttons set it to either "Recharge" or
     * "Utility".
     */
    public static String request_for;

    RecyclerView recyclerView;
    /**
     * Saved on every scroll and restored after each adapter rebuild, so appending a page does not
     * jump the list back to the top. It is null until the first scroll.
     */
    Parcelable layoutState;
    EditText fromDateField, toDateField;

    LinearLayoutManager layoutManager;

    Dashboard dashboard;
    RelativeLayout loadingLayout;

    /**
     * Rows accumulate across pages; each map holds transferAmount, addDate and companyName from
     * one server entry.
     */
    ArrayList<HashMap<String,String>> transferList = new ArrayList<HashMap<String,String>>();

    int visibleItemCount, totalItemCount, firstVisibleItem;

    ImageView scrollToTopButton;

    LinearLayout searchButton, searchBar;

    Button defaultTabButton, utilityTabButton;

    View rootView;

    public bTransfer_report() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.btransfer_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF",  "fonts/open-sans.regular.ttf");

        recyclerView = rootView.findViewById(R.id.rv);
        fromDateField = rootView.findViewById(R.id.from_);
        toDateField = rootView.findViewById(R.id.to_);
        scrollToTopButton = rootView.findViewById(R.id.upward);
        searchButton = rootView.findViewById(R.id.search);
        searchBar = rootView.findViewById(R.id.searchbar);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // Each new view starts at the first page of the recharge tab.
        requestIndex = 0;
        request_for = "Recharge";

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Transfer Report");
        dashboard.heading.setTextSize(16);

        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        if (transferList != null) {

            transferList.clear();

        }

        // Both calendars start at the current date and keep the last picked date, so reopening a
        // picker shows the earlier choice.
        final Calendar fromDate = Calendar.getInstance();
        final Calendar toDate = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener fdate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker gives monthOfYear 0-based, which matches Calendar.MONTH, so it is
                // stored as is.
                fromDate.set(Calendar.YEAR, year);
                fromDate.set(Calendar.MONTH, monthOfYear);
                fromDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromDate);
            }

        };

        final DatePickerDialog.OnDateSetListener tdate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                toDate.set(Calendar.YEAR, year);
                toDate.set(Calendar.MONTH, monthOfYear);
                toDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toDate);
            }

        };

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), fdate, fromDate
                        .get(Calendar.YEAR), fromDate.get(Calendar.MONTH),
                        fromDate.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), tdate, toDate
                        .get(Calendar.YEAR), toDate.get(Calendar.MONTH),
                        toDate.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list is cleared and shown empty before validation, so a rejected search
                // still leaves an empty list.
                if (transferList != null) {

                    transferList.clear();

                }

                runAdapter();

                // Only emptiness is checked; the text is whatever the pickers wrote in dd-MM-yyyy
                // form.
                if (fromDateField.getText().toString().length() == 0 || toDateField.getText().toString().length() == 0) {

                    try {

                        ShowSnackbar("Please enter a valid date.");

                    } catch (Exception e) {
                    }

                } else if (Utils.isNetworkConnectedAvail(getContext())) {

                    // The first page is index 0; the success callback then moves it to 1 for the
                    // next scroll.
                    requestIndex = 0;
                    loader.show();
                    get_report_utility(loading);

                } else

                    ShowSnackbar("No Internet Connection.");

            }
        });

        // Switching tab clears both dates and the rows, so the user must search again for the new
        // tab.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                request_for = "Recharge";

                fromDateField.setText("");
                toDateField.setText("");

                if (transferList != null) {

                    transferList.clear();

                }

                requestIndex = 0;

                runAdapter();

                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                request_for = "Utility";

                fromDateField.setText("");
                toDateField.setText("");

                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (transferList != null) {

                    transferList.clear();

                }

                runAdapter();
                requestIndex = 0;
                request_for = "Utility";

            }

        });

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recyclerView.smoothScrollToPosition(0);

            }

        });

        recyclerview_scroller();

        return rootView;

    }


    /**
     * Posts one page request built from the current dates, tab and requestIndex. On "Success" the
     * returned rows are appended, the balances are stored and shown, the list is redrawn and
     * requestIndex moves on. On "Fail" the list is redrawn and the server message is shown. Both
     * outcomes, and a reply without "Multi", end with loading set back to true.
     */
    private void get_report_utility(final boolean paginating) {

        String requestIndexString =  Integer.toString(requestIndex);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject_Multi = new JSONObject();

        try {

            jsonObject_Multi.put("userId", userId);
            jsonObject_Multi.put("fromDate", fromDateField.getText().toString());
            jsonObject_Multi.put("toDate", toDateField.getText().toString());
            jsonObject_Multi.put("requestFor", request_for);
            jsonObject_Multi.put("index", requestIndexString);
            jsonObject_Multi.put("tokenNumber",tokenNumber);


            jsonObject.put("Multi", jsonObject_Multi);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // The URL is joined from four string resources, with "/" before the folder and before the
        // endpoint, and the stored auth key is sent in an "Authentication" header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.BalanceTransferList)).addJSONObjectBody(jsonObject).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.has("Multi")) {

                        JSONObject jsonObject = new JSONObject(response.toString());

                        JSONObject jsonObject_multi = jsonObject.getJSONObject("Multi");

                        String result = jsonObject_multi.getString("response");

                        if (result.equals("Success")) {

                            JSONArray jsonArray = jsonObject_multi.getJSONArray("data");


                            // Every page reply carries the current balances, so the stored values
                            // and dashboard labels are refreshed on each page and shown with two
                            // decimals.
                            preferences.edit().putString("currentBalance", jsonObject_multi.getString("currentBalance").toString()).putString("utilityBalance", jsonObject_multi.getString("utilityBalance").toString()).commit();

                            dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject_multi.getString("currentBalance").toString())));
                            dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject_multi.getString("utilityBalance").toString())));


                            // Each entry must have all three keys. A missing key throws
                            // JSONException, which is caught below; rows already added stay in
                            // transferList but are not redrawn here, and requestIndex does not
                            // advance.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonArrayObject = jsonArray.getJSONObject(i);

                                HashMap<String,String> hashMap = new HashMap<String, String>();

                                hashMap.put("transferAmount", jsonArrayObject.getString("transferAmount"));
                                hashMap.put("addDate", jsonArrayObject.getString("addDate"));
                                hashMap.put("companyName", jsonArrayObject.getString("companyName"));

                                transferList.add(hashMap);

                            }

                            // runAdapter also hides the loader and the bottom spinner. It runs
                            // even when the list holds no rows.
                            runAdapter();

                            // Advanced only on "Success", even when the page is empty; a "Fail"
                            // reply leaves it unchanged, so the next scroll asks for the same
                            // page.
                            requestIndex++;

                        } else if (result.equals("Fail")) {

                            runAdapter();

                            String message = jsonObject_multi.getString("Message");

                            try {

                                ShowSnackbar(message);

                            } catch (Exception e) {
                            }

                        }

                    }
                } catch (JSONException e) {
                }

                // Re-arms the scroll listener whatever the reply held.
                loading = true;

            }

            @Override
            public void onError(ANError error) {

                loader.cancel();
                // The loaders are hidden and loading is reset, so a later scroll asks again.
                loadingLayout.setVisibility(View.INVISIBLE);
                loading = true;

            }


        });


    }


    /**
     * Installs the listener that toggles the scroll-to-top button and starts the next page request
     * when the user scrolls down to the end of the list.
     */
    private void recyclerview_scroller() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // findFirstVisibleItemPosition returns -1 (NO_POSITION) when nothing is shown;
                // that matches neither branch and leaves the button as it was.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {

                    scrollToTopButton.setVisibility(View.VISIBLE);

                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {

                    scrollToTopButton.setVisibility(View.GONE);
                }

                layoutState = recyclerView.getLayoutManager()
                        .onSaveInstanceState();

                // Paging needs a connection; without one, scrolling only updates the button and
                // the saved position.
                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if (dy > 0) {

                        visibleItemCount = layoutManager.getChildCount();

                        totalItemCount = layoutManager.getItemCount();

                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                        if (loading) {

                            // Fires when the last visible row reaches the end of the data. With 20
                            // rows, 5 on screen and the first visible at 15, 5 + 15 = 20 >= 20, so
                            // the next page is requested. Only downward scrolls count, and loading
                            // is cleared first so further scroll events wait for the reply.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {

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
     * Replaces the adapter with a new one over the whole transferList, replays the fall-down
     * layout animation, hides both loaders and restores the saved scroll position. With a null
     * layoutState nothing is restored.
     */
    private void runAdapter() {

        bRcvd_adapter adapterclass = new bRcvd_adapter(getContext(), transferList);
        recyclerView.setAdapter(adapterclass);

        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);

        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);


    }

    /**
     * Loads the fall-down layout animation, notifies the adapter so the rows are laid out again,
     * and schedules the animation to run on that layout.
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
     * Writes the date as dd-MM-yyyy. Locale.US keeps Western digits whatever the device locale,
     * and the field text is sent to the server as is.
     */
    private void updateFromDate(Calendar fromDate) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        fromDateField.setText(sdf.format(fromDate.getTime()));
    }

    /**
     * Same format as the from date, so both request fields match.
     */
    private void updateToDate(Calendar toDate) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        toDateField.setText(sdf.format(toDate.getTime()));
    }

    /**
     * Anchored on the dashboard's cl view instead of a view of this fragment. The built-in
     * Snackbar text is hidden, and a custom layout inserted at index 0 shows the message in white,
     * centred.
     */
    private void ShowSnackbar(String text) {

        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBar_layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackBar_layout.findViewById(android.support.design.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        final View snackbarView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);


        ImageView image = snackbarView.findViewById(R.id.image);
        TextView mTextViewheader = snackbarView.findViewById(R.id.tv);
        mTextViewheader.setText(text);
        mTextViewheader.setGravity(Gravity.CENTER);
        mTextViewheader.setTextColor(Color.WHITE);
        snackBar_layout.setPadding(10, 0, 0, 0);

        snackBar_layout.addView(snackbarView, 0);
        snackbar.show();

    }





}
