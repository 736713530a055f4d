/*
 * Shows a paged list of payment requests under two tabs, "Recharge" and "Utility", inside the
 * Dashboard activity. onCreateView reads the stored user values from shared preferences and picks
 * the tab from the static request_for, which defaults to "Recharge". It then calls
 * get_request_default, which POSTs the user, tab and page index to the server. A successful reply
 * appends rows to requestList, updates the stored and displayed balances, rebuilds the adapter
 * through runAdapter and advances pageIndex. The scroll listener asks for the next page when the
 * list end is reached, guarded by the loading flag; switching tabs clears the list and resets
 * pageIndex to 0.
 */
package app.ss.multi.fragment.common;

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
import app.ss.multi.adapters.common.Sendpayment_request_;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_sendpayment_request extends Fragment {
    View rootView;
    CustomLoader loader;
    SharedPreferences preferences;
    RecyclerView recyclerView;
    RelativeLayout loadItemsLayout;
    Dashboard dashboard;
    /**
     * Rows gathered across all pages of the current tab, each a map of eight string fields; the
     * adapter built in runAdapter reads this same list.
     */
    ArrayList<HashMap<String, String>> requestList = new ArrayList<HashMap<String, String>>();
    LinearLayoutManager layoutManager;
    ImageView upwardButton;
    /**
     * Layout state saved on every scroll and restored after the adapter is replaced, so appending
     * a page does not jump the list back to the top.
     */
    Parcelable scrollState;
    String userId, tokenNumber, authKey , parentId;
    /**
     * Static, so it is shared by every instance; set to 0 on view creation and tab switch, and
     * raised only after a "Success" reply.
     */
    static int pageIndex;
    /**
     * Static, so it outlives the view and reopens the last chosen tab; its value is sent as
     * requestFor.
     */
    static public String request_for;
    Button defaultTabButton;
    Button utilityTabButton;
    int firstVisibleItem,visibleItemCount,totalItemCount;
    /**
     * Paging gate: true lets the scroll listener start a request, which sets it false; both
     * response callbacks set it back to true.
     */
    private boolean loading = true;
    ImageView addRequestButton;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_request_, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        pageIndex = 0;
        recyclerView = rootView.findViewById(R.id.rv);
        addRequestButton = rootView.findViewById(R.id.add_request);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        upwardButton = rootView.findViewById(R.id.upward);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each value is null when its key was never stored; userId and tokenNumber go into the
        // body and authKey into the header.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        parentId = preferences.getString("parentId", null);
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        // Emptied together with the pageIndex reset above, so a recreated view starts again from
        // page 0 with no leftover rows.
        if(requestList != null) {
            requestList.clear();
        }
        // Assumes the host activity is a Dashboard, whose heading, balances, snackbar parent and
        // load_fragment are used throughout.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);

        // Using RecyclerView
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A parentId of exactly "1" opens one add screen; any other value opens the other.
                if(parentId.contentEquals("1")){
                    dashboard.load_fragment(new new_paymentrequest());
                }else {
                    dashboard.load_fragment(new Add_request());
                }

            }
        });

        // Without a connection no request is sent and the list stays empty until a tab is tapped
        // with the network back.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            if(request_for == null){
                // Falls through to the "Recharge" branch below, which loads the first page
                request_for = "Recharge";
            }
            // Each branch shows the loader, fetches page 0 of that tab and highlights its button;
            // any other request_for value loads nothing.
            if(request_for.contentEquals("Recharge")){
                request_for = "Recharge";
                loader.show();
                get_request_default(loading);
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

            }else if(request_for.contentEquals("Utility")){
                request_for = "Utility";
                loader.show();
                get_request_default(loading);
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }

        }
        else{
            ShowSnackbar("No Internet Connection");
        }
        //*********************RECYCLERVIEW SCROLLER***********************
        // Shows the upward arrow button once the list is scrolled and
        // loads the next page when the end of the list is reached.
        recyclerview_scroller();


        //*******************DEFAULT TAB BUTTON**************************
        defaultTabButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                // pageIndex and request_for must be set before get_request_default, because it
                // reads both into the request body.
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if(requestList != null) {
                        requestList.clear();
                    }
                    pageIndex = 0;
                    request_for = "Recharge";
                    loader.show();
                    get_request_default(loading);
                }else{
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        //*************************UTILITY BUTTON***************************
        utilityTabButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if(requestList != null) {
                        requestList.clear();
                    }
                    pageIndex = 0;
                    request_for = "Utility";
                    get_request_default(loading);
                    loader.show();
                }else{
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls smoothly back to the first row; the scroll listener then hides this
                // button again once position 0 is first.
                recyclerView.smoothScrollToPosition(0);
            }
        });
        return rootView;
    }

    private void ShowSnackbar(String message){
        // Anchored to the dashboard's view with empty text, because the message is shown in a
        // custom layout instead.
        Snackbar snackbar = Snackbar.make(dashboard.cl,"",Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        //Snackbar Text view
        TextView txtview_snackbar = layout.findViewById(R.id.snackbar_text);
        // Hides the built-in text so that only the custom view's text appears.
        txtview_snackbar.setVisibility(View.INVISIBLE);

        //Snackbar custom layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view_snackbar = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = view_snackbar.findViewById(R.id.image);
        TextView textView = view_snackbar.findViewById(R.id.tv);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);

        // Index 0 puts the custom view ahead of the hidden built-in text view.
        layout.addView(view_snackbar,0);
        snackbar.show();
    }
    /**
     * Sends {"Multi": {userId, requestFor, index, tokenNumber}} with an Authentication header and
     * handles the reply asynchronously.
     */
    private void get_request_default(boolean loading) {
        // The page number is sent as a string; for example, after two successful pages pageIndex
        // is 2 and "2" is sent.
        String idx = Integer.toString(pageIndex);
        JSONObject requestObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("requestFor", request_for);
            obj.put("index", idx);
            obj.put("tokenNumber", tokenNumber);
            requestObj.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http, server, folder and PaymentRequestList string resources joined with
        // "/" between the last three.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.PaymentRequestList))
                .addJSONObjectBody(requestObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without a "Multi" object draws nothing and only reopens the
                            // paging gate at the end.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject objectRequest = jsonObject.getJSONObject("Multi");
                                String result = objectRequest.getString("response");
                                if (result.equals("Success")) {
                                    JSONArray dataArray = objectRequest.getJSONArray("data");
                                    // Both balances are stored synchronously with commit before
                                    // they are shown.
                                    preferences.edit().putString("currentBalance", objectRequest.getString("currentBalance").toString()).putString("utilityBalance", objectRequest.getString("utilityBalance").toString()).commit();
                                    // Shown with two decimals; for example, a currentBalance of
                                    // "1234.5" displays as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(objectRequest.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(objectRequest.getString("utilityBalance").toString())));
                                    // Each item must carry all eight keys; a missing key throws
                                    // JSONException, caught below, so this reply then skips
                                    // runAdapter and pageIndex++ while rows already added stay in
                                    // the list.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject obj2 = dataArray.getJSONObject(i);
                                        HashMap<String, String> temp = new HashMap<>();
                                        temp.put("requestId", obj2.getString("requestId"));
                                        temp.put("paymentId", obj2.getString("paymentId"));
                                        temp.put("addDate", obj2.getString("addDate"));
                                        temp.put("requestAmount", obj2.getString("requestAmount"));
                                        temp.put("userRemark", obj2.getString("userRemark"));
                                        temp.put("adminRemark", obj2.getString("adminRemark"));
                                        temp.put("status", obj2.getString("status"));
                                        temp.put("bankName", obj2.getString("bankName"));
                                        requestList.add(temp);
                                    }
                                    // Drawn even with no rows at all, so the loader and the
                                    // footer spinner close.
                                    runAdapter();
                                    // Advanced only on success, so after a "Fail" or an error the
                                    // next scroll asks for the same index again.
                                    pageIndex++;

                                } else if (result.equals("Fail")) {
                                    // Redrawing the existing rows closes the loader and the footer
                                    // spinner before the server's Message is shown.
                                    runAdapter();
                                    String message = objectRequest.getString("Message");
                                    try {
                                        // Any exception while building the snackbar is ignored so
                                        // the gate below is still reopened.
                                        ShowSnackbar(message);
                                    }catch (Exception e){ }

                                }
                            }

                        } catch (JSONException e) {
                        }
                        // Reopened after every handled reply, so reaching the end again sends
                        // another request; with an empty "Success" page each such scroll asks for
                        // the next index.
                        frag_sendpayment_request.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the full-screen loader and the footer spinner are
                        // both cleared, and the gate reopens so a later scroll asks again.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        frag_sendpayment_request.this.loading = true;
                    }
                });
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // findFirstVisibleItemPosition returns -1 on an empty list, which leaves the
                // button as it was.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    upwardButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    upwardButton.setVisibility(View.GONE);
                }
                // Saved on every scroll event so runAdapter can restore this position after
                // swapping adapters.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Only downward scrolling with a connection may trigger paging.
                if(Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading)
                    {
                        // End reached when the visible rows reach the total; for example, 10 items
                        // with the first visible at 4 and 6 shown gives 10 >= 10 and a fetch.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount)
                        {
                            // Closed before the request so further scroll events don't send
                            // duplicate requests while this one is pending.
                            loading = false;
                            // Footer spinner shown under the list while the next page loads.
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            get_request_default(loading);
                        }
                    }
                }


            }
        });

    }

    /**
     * Builds a new adapter over the whole requestList on each reply instead of notifying inserts,
     * then closes both loading indicators and restores the saved scroll position.
     */
    private void runAdapter() {
        Sendpayment_request_ mAdapter = new Sendpayment_request_(getContext(), requestList);
        recyclerView.setAdapter(mAdapter);
        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        // Restore previous state (including selected item index and scroll position)
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);

    }

    /**
     * Applies the fall-down layout animation and notifies the adapter, so the rows animate in
     * after each reload.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

}
