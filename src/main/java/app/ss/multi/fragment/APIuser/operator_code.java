/*
 * Fetches the operator code table from the server and lists it. onCreateView reads the user id,
 * token number and key from "Mypreference" and empties operatorList, then calls get_Rate only when
 * Utils reports a network. get_Rate posts the credentials, and its listener saves and displays the
 * two balances, appends one map per row to operatorList and hands that list to runAdapter, which
 * binds and animates the RecyclerView. Server failures are shown through ShowSnackbar, which draws
 * a custom layout inside a Snackbar on the Dashboard's cl view.
 */
package app.ss.multi.fragment.APIuser;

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
import app.ss.multi.adapters.Api.operator_code_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operator_code extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    /**
     * Read from preferences in onCreateView before get_Rate runs; a missing key leaves the field
     * null.
     */
    String userId, tokenNumber, authKey;

    /**
     * Shown just before the request and cancelled first thing in both onResponse and onError, so
     * it is dismissed on every reply, even one that later fails to parse.
     */
    CustomLoader loader;
    /**
     * Each map holds "operatorName", "rechargeOperatorCode" and "serviceName"; the adapter is
     * given this same list.
     */
    ArrayList<HashMap<String, String>> operatorList = new ArrayList<>();
    RelativeLayout nodata, contentLayout;
    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        contentLayout = rootView.findViewById(R.id.rl);
        nodata = rootView.findViewById(R.id.Nodata);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Operator Code");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // operatorList outlives the view, so an earlier view's rows are dropped before loading.
        operatorList.clear();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Without a network no request is made, the snackbar explains why, and the list stays
        // empty.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_Rate();
        } else ShowSnackbar("No Internet Connection.");

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }


    /**
     * Builds the message by blanking the Snackbar's own text view and inserting the inflated
     * snackbar_custom layout at index 0 of the Snackbar layout, with msg in its centered white
     * text view. It needs dashboard to be set and a live context for the inflater, which is why
     * the call from onResponse checks getContext first.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        // Hide default text
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE keeps the empty default text view in the layout, where it
        // still takes space beside the custom view.
        textView.setVisibility(View.INVISIBLE);
        // Inflate custom layout
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = snackview.findViewById(R.id.image);
        TextView t = snackview.findViewById(R.id.tv);
        t.setText(msg);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(Color.WHITE);
        // Add custom layout to Layout
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);
        snackbar.show();
    }

    /**
     * Sends {"Multi":{"userId":...,"tokenNumber":...}} with authKey in the "Authentication"
     * header. The URL is joined from string resources as http + server + "/" + folder + "/" +
     * OperatorCode, and the reply is handled by the listener below.
     */
    private void get_Rate() {
        JSONObject parent = new JSONObject();

        JSONObject child = new JSONObject();
        try {
            child.put("userId",userId);
            child.put("tokenNumber",tokenNumber);

            parent.put("Multi", child);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorCode))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();

                        try {
                            // A reply without "Multi" is ignored. Inside it, a "response" of
                            // "Success" fills the list, "Fail" shows "Message", and any other
                            // value does nothing. A missing key throws JSONException, which is
                            // swallowed here.
                            if (response.has("Multi")) {

                                JSONObject object = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res = object.getString("response");
                                if (res.equals("Success")) {
                                    JSONArray jsonArray = object.getJSONArray("data");
                                    // commit writes both balances synchronously before the labels
                                    // are set, so a later read of these keys sees the new values.
                                    preferences.edit().putString("currentBalance", object.getString("currentBalance").toString()).putString("utilityBalance",object.getString("utilityBalance").toString()).commit();
                                    // Balances are shown with two decimals, for example "1234.567"
                                    // becomes "1234.57".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance").toString())));
                                    // Rows are appended to operatorList, which onCreateView
                                    // empties.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("operatorName", obj.getString("operatorName"));
                                        map.put("rechargeOperatorCode", obj.getString("rechargeOperatorCode"));
                                        map.put("serviceName", obj.getString("serviceName"));
                                        operatorList.add(map);
                                    }
                                    // Nothing is drawn once the user has left this screen.
                                    if(operatorList.size()>0 && getContext()!=null) {
                                        // An empty "data" array skips this, so the RecyclerView
                                        // gets no adapter and shows no rows.
                                        runAdapter();
                                    }
                                } else if (res.equals("Fail")) {
                                    String msg = object.getString("Message");
                                    if (getContext() != null) {
                                        ShowSnackbar(msg);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });

    }

    /**
     * Creates a new adapter over operatorList on each call and starts the fall-down animation. It
     * runs after the loop has filled the list, because the animation step notifies this adapter of
     * the data.
     */
    private void runAdapter() {
        operator_code_adapter adapter=new operator_code_adapter(getContext(),operatorList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
    }

    /**
     * The order matters: the controller is set first, the adapter is told its data changed, and
     * scheduleLayoutAnimation then plays the animation on the next layout pass. getAdapter must
     * already be non-null when this is called.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
