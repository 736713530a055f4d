/*
 * Pages through the user's message history. onCreateView requests page 0, and the scroll listener
 * requests the next page when a downward scroll reaches the last row. A Success reply appends rows
 * to items, updates both balances in preferences and on the dashboard, rebuilds the adapter and
 * advances pageIndex. The loading flag limits scrolling to one pending page request at a time.
 * Because each reply replaces the adapter, runAdapter restores the scroll state that the listener
 * saved, so the list keeps its place.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.common.message_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class messages extends Fragment {

    View rootView;
    /**
     * Static, so it is shared by every instance. It is reset to 0 in onCreateView and only
     * advances after a Success reply, so a failed page is asked for again with the same index.
     */
    static int pageIndex;
    public static String request_for;
    RecyclerView recyclerView;
    Dashboard dashboard;
    String userId,tokenNumber,authKey;
    RelativeLayout contentLayout,loadingLayout;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * Taken from the layout manager on every scroll and applied again in runAdapter after the
     * adapter is replaced.
     */
    Parcelable recyclerState;

    int firstVisibleItem, visibleItemCount, totalItemCount;
    LinearLayoutManager layoutManager;
    /**
     * True while another page may be requested. The scroll listener sets it false when it starts a
     * request, and both callbacks set it true again.
     */
    private boolean loading = true;

    ArrayList<HashMap<String, String>> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState ) {
        rootView = inflater.inflate(R.layout.messages, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        pageIndex=0;
        recyclerView = rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        contentLayout = rootView.findViewById(R.id.rl);

        dashboard = (Dashboard) getActivity();
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // The list outlives the view. Clearing it means a recreated view starts again from page 0
        // with no old rows.
        if(items!=null){items.clear();}
        dashboard.heading.setText("Messages");
        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_messages(loading);

        }
        else
        {
            ShowSnackbar("No Internet Connection");
        }
        recyclerview_scroller();
        return rootView;
    }

    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop
                = snackView.findViewById(R.id.tv);
        textViewTop.setText(text);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();

    }

    private void get_messages(Boolean loadingState) {
        // The page number is sent as a string, for example pageIndex 2 becomes "2".
        String index =Integer.toString(pageIndex);
        JSONObject post_dict = new JSONObject();
        JSONObject bodyobject = new JSONObject();
        try {
            bodyobject.put("userId", userId);
            bodyobject.put("index", index);
            bodyobject.put("tokenNumber",tokenNumber);
            post_dict.put("Multi", bodyobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built from the http, server, folder and PushNotificationHistory string resources, in the
        // same way as the other endpoints.
        String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.PushNotificationHistory);
        Log.d("kok---","**"+url);
        AndroidNetworking.post(url)
                .addJSONObjectBody(post_dict)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok---","**"+response);
                        try {
                            // A reply with no "Multi" object changes nothing except resetting the
                            // loading flag below.
                            if(response.has("Multi"))
                            {
                                JSONObject res = new JSONObject(response.toString());
                                JSONObject res_json=res.getJSONObject("Multi");
                                String response_str=res_json.getString("response");
                                if(response_str.equals("Success"))
                                {
                                    JSONArray jsonArray= res_json.getJSONArray("data");
                                    preferences.edit().putString("currentBalance",res_json.getString("currentBalance").toString())
                                            .putString("utilityBalance",res_json.getString("utilityBalance").toString()).commit();
                                    // The stored balance strings are shown with two decimals, for
                                    // example "50" becomes "50.00".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(res_json.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(res_json.getString("utilityBalance").toString())));
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject item = jsonArray.getJSONObject(k);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("notificationId", item.getString("notificationId"));
                                        map.put("notification", item.getString("notification"));
                                        map.put("addDate", item.getString("addDate"));
                                        items.add(map);
                                    }
                                    // Drawn even with no rows, so the loader closes.
                                    runAdapter();
                                    // Advanced only after the rows are drawn, so after page 0 the
                                    // next scroll asks for index 1.
                                    pageIndex++;}
                                else  if(response_str.equals("Fail"))
                                {
                                    // A Fail reply still rebuilds the adapter, which closes the
                                    // loader and hides the loading footer. Exceptions from the
                                    // snackbar, such as those thrown after the fragment has been
                                    // detached, are swallowed.
                                    runAdapter();
                                    String message = res_json.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e)
                                    {

                                    }
                                }
                            }
                        }catch (JSONException ae)
                        {

                        }
                        // Paging is re-enabled after any response, including one that failed to
                        // parse, and after a network error in onError.
                        loading = true;

                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Log.d("kok---","**"+error);
                        // Also hides the footer that the scroll listener showed, so an error does
                        // not leave the loading indicator on screen.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });


    }

    /**
     * A next page is requested only on a downward scroll while online. For example, 5 visible rows
     * starting at position 15 out of 20 gives 5 + 15 >= 20, which triggers the request.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
                if(Utils.isNetworkConnectedAvail(getContext())) {
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // load the next page once the end of the list is reached
                        if (loading) {
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // Cleared before the request is sent, so the scroll events that
                                // arrive while it is pending do not send duplicate requests for
                                // the same page.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                get_messages(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Ends every Success and Fail reply. A fresh adapter would put the list back at the top, so
     * the saved layout state is restored after the loader and footer are hidden.
     */
    private void runAdapter() {

        message_adapter adapter = new message_adapter(getContext(),items);
        recyclerView.setAdapter(adapter);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);

    }
}
