/*
 * Shows the user's margin rates in a list. When the view is created, it reads the stored user id,
 * token and key and posts them as JSON to an endpoint built from string resources. A "Success"
 * reply does three things: it stores both balances in preferences, shows them on the dashboard,
 * and turns each data entry into a row map for the adapter, which is drawn with a fall-down layout
 * animation. A "Fail" reply shows the server's message in a custom snackbar. The views and the
 * items list are set up in onCreateView, so they must exist before the network callback or the
 * scroll listener touches them.
 */
package app.ss.multi.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.common.margin_rate;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class margin_rate_ extends Fragment{
    /**
     * Read from "Mypreference" in onCreateView. Any of them is null if it was never saved, and it
     * is then sent as null in the request body or header.
     */
    String userId,tokenNumber,authKey;

    /**
     * Each row is a map with the keys commissionPercentage, operatorName and amountType, all
     * copied as strings from the reply.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;

    View rootView;
    Dashboard dashboard;
    SharedPreferences preferences;
    CustomLoader loader;
    RelativeLayout contentLayout,noDataLayout;
    ImageView scrollUpButton;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView here is the inflated rootView whose text views get
        // the replaced fonts.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,   @Nullable ViewGroup container,@Nullable Bundle savedInstanceState ) {
        rootView = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        contentLayout = rootView.findViewById(R.id.rl);
        noDataLayout = rootView.findViewById(R.id.Nodata);
        scrollUpButton = rootView.findViewById(R.id.upward);
        // The host activity must be a Dashboard. Its heading, balance, ubalance and cl views are
        // used by this class, including from the network callback.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Margin Rate");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // items outlives the view, so an earlier view's rows are dropped before loading.
        items.clear();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The loader is shown only when a request is really sent, because only the request's
        // callbacks cancel it.
        if (Utils.isNetworkConnectedAvail(getContext())) {
           loader.show();
            get_Rate();
        }else
        {
            ShowSnackbar("No Internet Connection.");
        }
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        recyclerview_scroller();
        return rootView;
    }
    /**
     * Builds a long snackbar on the dashboard's cl view. It hides the built-in text and inserts
     * the custom layout at child index 0, so only the custom centred white text is visible. It
     * inflates with getContext, so callers check that the fragment is still attached.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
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
    /**
     * Posts a body of the form {"Multi":{"userId":…,"tokenNumber":…}} with the key in an
     * "Authentication" header. It returns at once, and the listener below handles the reply later
     * on the main thread.
     */
    private void get_Rate() {
        JSONObject post_dict = new JSONObject();
        JSONObject bodyobject = new JSONObject();
        try {
            bodyobject.put("userId", userId);
            bodyobject.put("tokenNumber",tokenNumber);
            post_dict.put("Multi", bodyobject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is http + server + "/" + folder + "/" + OperatorCommission, all taken from
        // string resources.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorCommission))
                .addJSONObjectBody(post_dict)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before any parsing, so it also closes when the
                        // reply's JSON turns out to be malformed.
                        loader.cancel();
                        try {
                            if(response.has("Multi"))
                            {
                                // Only the object under "Multi" is read. Its "response" value
                                // picks the branch, and any value other than Success or Fail is
                                // ignored.
                                JSONObject res = new JSONObject(response.toString());
                                JSONObject res_json=res.getJSONObject("Multi");
                                String response_str=res_json.getString("response");
                                if(response_str.equals("Success"))
                                {
                                    JSONArray jsonArray= res_json.getJSONArray("data");
                                    // commit writes both balances at once, before they are
                                    // formatted for display.
                                    preferences.edit().putString("currentBalance",res_json.getString("currentBalance").toString())
                                            .putString("utilityBalance",res_json.getString("utilityBalance").toString()).commit();
                                    // The strings are parsed as floats and shown with two
                                    // decimals, so "1234.5" is shown as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(res_json.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(res_json.getString("utilityBalance").toString())));
                                    // Each entry must have all three keys. getString throws
                                    // JSONException on a missing key, and that ends processing in
                                    // the empty catch below.
                                    for (int k = 0; k < jsonArray.length(); k++) {

                                        JSONObject item = jsonArray.getJSONObject(k);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("commissionPercentage", item.getString("commissionPercentage"));
                                        map.put("operatorName", item.getString("operatorName"));
                                        map.put("amountType", item.getString("amountType"));
                                        items.add(map);


                                    }
                                    // An empty data array, or a reply after the user has left
                                    // this screen, leaves the list without any adapter.
                                    if (items.size() > 0 && getContext() != null) {
                                        runAdapter();
                                    }}
                                else  if(response_str.equals("Fail"))
                                {
                                    String message = res_json.getString("Message");
                                    // ShowSnackbar needs a context to inflate its layout, so
                                    // nothing is shown once the fragment has been detached.
                                    if (getContext() != null) {
                                        ShowSnackbar(message);
                                    }
                                }
                            }

                        }catch (JSONException ae)
                        {

                        }


                    }
                    // A network or HTTP error only closes the loader. The list stays as it was and
                    // no message is shown.
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });



    }

    /**
     * Toggles the scroll-up button as the list moves. For example, a first visible position of 3
     * shows the button and a position of 0 hides it. A position of -1 (no rows) leaves it
     * unchanged.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItem > 0)
                {
                    scrollUpButton.setVisibility(View.VISIBLE);
                }
                else if(layoutManager.findFirstVisibleItemPosition() == 0)
                {
                    scrollUpButton.setVisibility(View.GONE);
                }
            }
        });
    }
    private void runAdapter() {

        // A new adapter is built over the shared items list on each call.
        margin_rate adapter = new margin_rate(getContext(),items);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
    }
    /**
     * Sets the animation controller, then notifies the adapter and schedules the animation, so
     * rows animate in on the next layout pass. It needs an adapter on the view, which runAdapter
     * sets first.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
