/*
 * Shows a paged list of received payment requests inside the Dashboard activity, with a Recharge
 * tab and a Utility tab. onCreateView reads the user's id, token and auth key from shared
 * preferences, picks the tab from the static request_for and asks get_request for page zero; tab
 * clicks clear the list, reset pageIndex and fetch again. get_request posts the user, tab and page
 * index, appends each returned row to items, updates the dashboard balances and calls runAdapter,
 * which rebinds the list and restores the saved scroll position. The scroll listener fetches the
 * next page when the end of the list is reached, and the loading flag allows only one
 * scroll-started fetch at a time.
 */
package app.ss.multi.fragment.others;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.others.Receivedpayment_request_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_receivedpayment_request_other extends Fragment {

    /**
     * Static, so the chosen tab, "Recharge" or "Utility", outlives this fragment and is reused
     * when the view is created again; both the request body and the stale-reply check read it.
     */
    public static String request_for;
    /**
     * Zero-based page number sent as index; set to 0 when the view is created or a tab is chosen,
     * and raised by one after each successful page.
     */
    static int pageIndex;
    View rootView;
    ImageView addRequestButton, upwardButton;
    Dashboard dashboard;
    SharedPreferences preferences;
    RelativeLayout relativeLayout, loadItemsLayout;
    RecyclerView recyclerView;
    Button utilityTabButton, defaultTabButton;
    String userId, tokenNumber, authKey;
    int visibleItemCount, totalItemCount, firstVisibleItem;
    LinearLayoutManager layoutManager;
    /**
     * Scroll position saved on every scroll so that runAdapter can put the list back where it was
     * after swapping in a new adapter.
     */
    Parcelable layoutState;
    /**
     * True when a scroll may start the next page; the scroll listener clears it before fetching,
     * and each reply or error sets it back.
     */
    private boolean loading = true;
    /**
     * All rows loaded so far for the current tab, one map per request keyed by the server's field
     * names; pages are appended to it, and a tab change clears it.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    CustomLoader loader;

    /**
     * Shows Message in a long Snackbar on the dashboard's cl view, hiding the stock text and
     * putting the custom snackbar_custom layout first, so only the centred white text shows.
     */
    private void ShowSnackbar(String Message) {
        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snack_view = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snack_view.findViewById(R.id.image);

        TextView tv = snack_view.findViewById(R.id.tv);

        tv.setText(Message);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snack_view, 0);
        snackbar.show();
    }


    /**
     * Fetches page pageIndex of the current tab's requests, sending {"Multi": {userId, requestFor,
     * index, tokenNumber}} with the auth key in an Authentication header. On "Success" it saves
     * and shows both balances, appends the rows, redraws and moves to the next page; on "Fail" it
     * redraws and shows the server's Message.
     */
    private void get_request(final boolean max) {

        final String index = Integer.toString(pageIndex);
        // The tab this page is for; a reply that comes after a switch to the other tab is dropped.
        final String requestedFor = request_for;

        JSONObject parent_obj = new JSONObject();
        JSONObject child_obj = new JSONObject();
        try {
            child_obj.put("userId", userId);
            child_obj.put("requestFor", request_for);
            child_obj.put("index", index);
            child_obj.put("tokenNumber", tokenNumber);
            parent_obj.put("Multi", child_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is joined from string resources: protocol, server, folder and the list endpoint,
        // separated by slashes.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.ReceivedPaymentList))
                .addJSONObjectBody(parent_obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Returning here also skips the loading reset below, leaving that to the
                        // reply for the tab now shown.
                        if (!requestedFor.contentEquals(request_for)) {
                            return;
                        }
                        try {
                            if (response.has("Multi")) {
                                JSONObject parent_object = new JSONObject(response.toString());
                                JSONObject child_object = parent_object.getJSONObject("Multi");
                                String response_message = child_object.getString("response");
                                if (response_message.equals("Success")) {

                                    // Both balances are saved with commit(), which writes
                                    // synchronously, and are then shown with two decimals; for
                                    // example "1234.5" becomes "1234.50".
                                    preferences.edit()
                                            .putString("currentBalance", child_object.getString("currentBalance").toString())
                                            .putString("utilityBalance", child_object.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(child_object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(child_object.getString("utilityBalance").toString())));


                                    // Each row's fields are copied as strings. A row missing any
                                    // field throws JSONException, which ends the loop and skips
                                    // runAdapter and the page increment; rows copied before it
                                    // stay in items.
                                    JSONArray dataarray = child_object.getJSONArray("data");
                                    for (int i = 0; i < dataarray.length(); i++) {
                                        JSONObject object = dataarray.getJSONObject(i);

                                        HashMap<String, String> item = new HashMap<>();
                                        item.put("requestId", object.getString("requestId"));
                                        item.put("paymentId", object.getString("paymentId"));
                                        item.put("addDate", object.getString("addDate"));
                                        item.put("requestAmount", object.getString("requestAmount"));
                                        item.put("userRemark", object.getString("userRemark"));
                                        item.put("adminRemark", object.getString("adminRemark"));
                                        item.put("status", object.getString("status"));
                                        item.put("bankName", object.getString("bankName"));
                                        item.put("senderName", object.getString("senderName"));
                                        item.put("userId", object.getString("userId"));
                                        item.put("mobileNumber", object.getString("mobileNumber"));

                                        items.add(item);
                                    }

                                    // Run even with no rows, so the loader and footer close.
                                    try {
                                        runAdapter();
                                    } catch (Exception e) {
                                    }
                                    // Only a Success reply advances the page, so a failed or
                                    // errored page is requested again with the same index on the
                                    // next scroll.
                                    pageIndex++;
                                } else if (response_message.equals("Fail")) {
                                    // Redraws with the rows already held, so the loader and footer
                                    // close before the server's message is shown.
                                    runAdapter();
                                    String message = child_object.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Reached after Success, Fail, any other response value or a JSON error,
                        // so the scroll listener can fetch again.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or server error the spinner and footer close and paging is
                        // re-enabled; items and pageIndex are left as they were.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });

    }

    /**
     * Attaches the listener that toggles the back-to-top button and starts the next page fetch.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The back-to-top button appears once the first row has scrolled out of view.
                // findFirstVisibleItemPosition returns NO_POSITION (-1) when there are no rows,
                // and then neither branch runs.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    upwardButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    upwardButton.setVisibility(View.GONE);
                }

                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Paging runs only on downward scrolls (dy > 0) while a network is available.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // load the next page once the end of the list is reached
                    if (loading) {
                        // For example, 4 visible rows starting at position 6 of 10 gives 6 + 4 >=
                        // 10, so the next page is fetched. Clearing loading first stops later
                        // scroll events from sending duplicate requests until the reply resets it.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = false;
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            get_request(loading);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds a fresh adapter over the whole items list, replays the fall-down animation, closes the
     * loader and footer, and then restores the saved scroll state so that an appended page does
     * not jump the list back to the top.
     */
    private void runAdapter() {
        Receivedpayment_request_other adapter = new Receivedpayment_request_other(getContext(), items);
        recyclerView.setAdapter(adapter);

        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    /**
     * The animation is set before notifyDataSetChanged and scheduleLayoutAnimation so that the
     * rows play it on their next layout.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the custom fonts to the fragment's whole view tree once that view exists.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.receivedpayment_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // Reset here because the static value would otherwise carry an earlier instance's page
        // count into this view.
        pageIndex = 0;
        recyclerView = rootView.findViewById(R.id.rv);
        addRequestButton = rootView.findViewById(R.id.add_request);
        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        relativeLayout = rootView.findViewById(R.id.rl);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        upwardButton = rootView.findViewById(R.id.upward);
        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));


        // The credentials read here are sent with every request; a missing key gives null.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Received Request");
        dashboard.heading.setTextSize(16);

        // items is an instance field, so clearing it keeps rows from an earlier view of this same
        // fragment out of the new list.
        if (items != null) {
            items.clear();
        }

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        if (Utils.isNetworkConnectedAvail(getContext())) {
            // On the first visit the Recharge tab is the default; afterwards the static value
            // reopens the last tab used.
            if (request_for ==null){
                request_for = "Recharge";
            }
            if (request_for.contentEquals("Recharge")) {
                request_for = "Recharge";
                loader.show();
                get_request(loading);
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            } else if (request_for.contentEquals("Utility")) {
                request_for = "Utility";
                loader.show();
                get_request(loading);
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }


        } else {
            // Offline, nothing is requested and the list stays empty until a tab is tapped with a
            // connection, since scroll paging also checks the network.
            ShowSnackbar("No Internet Connection");
        }

        // Tab clicks restyle the buttons before the network check, so offline the highlight moves
        // while request_for and items still belong to the previous tab.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if (items != null) {
                        items.clear();
                    }

                    // Starts the new tab from page zero; a reply still pending for the old tab is
                    // then dropped by the tab check in get_request.
                    pageIndex = 0;
                    request_for = "Recharge";
                    loader.show();
                    get_request(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Same steps as the Recharge handler, for the Utility tab.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if (items != null) {
                        items.clear();
                    }

                    pageIndex = 0;
                    request_for = "Utility";
                    loader.show();
                    get_request(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });


        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the first row; the scroll listener then hides this button once
                // position 0 is first visible.
                recyclerView.smoothScrollToPosition(0);
            }
        });

        recyclerview_scroller();

        return rootView;
    }
}
