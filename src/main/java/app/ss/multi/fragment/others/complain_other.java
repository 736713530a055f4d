/*
 * Lets the signed-in user send a complaint text to the server and then moves on to the complaint
 * list. onCreateView reads the user id, token and key from the "Mypreference" shared preferences
 * and wires the submit button. A click checks the text and the connection, shows the loader and
 * calls complain(). complain() posts a JSON body nested under "Multi"; on a "Success" reply it
 * shows the server message, stores and displays the returned balances, and swaps in
 * complaint_list_other through the hosting Dashboard.
 */
package app.ss.multi.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class complain_other extends Fragment {

    View rootView;
    EditText complainInput;
    Button submitButton;
    CustomLoader loader;
    RelativeLayout rootLayout;
    Dashboard dashboard;
    SharedPreferences preferences;
    /**
     * Filled from the input on each click just before complain() runs; complain() reads this
     * field, not the input itself.
     */
    String complainText;
    /**
     * userId, tokenNumber and authKey are read once in onCreateView and are null when the
     * preference keys are absent.
     */
    String userId;
    String tokenNumber;
    String authKey;

    /**
     * Shows a long snackbar on rootLayout whose built-in text is hidden and replaced by the
     * snackbar_custom view, so the message appears centered in white.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView t = snackView.findViewById(R.id.tv);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view ahead of the layout's own, now hidden, children.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();

    }

    /**
     * Builds and posts the complaint request; the reply callbacks run on a later call and must
     * find the loader already shown by the click handler.
     */
    private void complain() {

        JSONObject jsonBody = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId",userId);
            // rechargeId is always sent as an empty string from this screen.
            data.put("rechargeId","");
            data.put("complain",complainText);
            data.put("tokenNumber", tokenNumber);

            // The payload is nested under "Multi", the same key the reply is read from.
            jsonBody.put("Multi", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The URL is http + server + "/" + folder + "/" + AddComplains, all from string resources,
        // and the key travels in an "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddComplains))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first, so the loader goes away whether or not the reply
                        // parses.
                        loader.cancel();
                        try {
                            // A reply without "Multi", or with a response other than "Success" or
                            // "Fail", is ignored and the form stays as it is.
                            if (response.has("Multi")) {

                                JSONObject mJsonObject = new JSONObject(response.toString());
                                JSONObject multiJson = mJsonObject.getJSONObject("Multi");

                                String resp = multiJson.getString("response");

                                if (resp.equals("Success")) {

                                    String msg = multiJson.getString("Message");
                                    try{
                                        ShowSnackbar(msg);
                                    }catch (Exception e){}
                                    //Setting Shared Preference
                                    preferences.edit()
                                            .putString("currentBalance", multiJson.getString("currentBalance").toString())
                                            .putString("utilityBalance", multiJson.getString("utilityBalance").toString())
                                            .commit();

                                    // Balances are stored as strings and shown to two decimals, so
                                    // "125.5" displays as "125.50". A value that is not a number
                                    // makes Float.parseFloat throw NumberFormatException, which is
                                    // not a JSONException.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multiJson.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multiJson.getString("utilityBalance").toString())));

                                    // Once the user has left this screen there is no context,
                                    // and the screen the user went to stays.
                                    if (getContext() != null) {
                                        ((Dashboard)getContext()).load_fragment(new complaint_list_other());
                                    }

                                } else if (resp.equals("Fail")) {

                                    // On "Fail" only the server message is shown; the typed text
                                    // stays in the input.
                                    String msg = multiJson.getString("Message");
                                    try{
                                        ShowSnackbar(msg);
                                    }catch (Exception e){}

                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or HTTP error the loader is dismissed with no message
                        // shown.
                        loader.cancel();
                    }
                });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts are replaced here because getView() returns the view only after onCreateView has
        // returned it.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.complain, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        complainInput = rootView.findViewById(R.id.complain);
        submitButton = rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = rootView.findViewById(R.id.rl);
        dashboard = (Dashboard) getActivity();
        // Retitles the shared Dashboard header for this screen.
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The key is "authoKey", exactly as stored.
        authKey = preferences.getString("authoKey", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty string is rejected; there is no trim, so "  " (length 2) is sent.
                complainText = complainInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (complainText.length() == 0) {
                    ShowSnackbar("Please enter complain.");
                } else {

                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader is shown before the request, and complain's callbacks cancel
                        // it on reply or error.
                        loader.show();
                        complain();
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }

            }
        });


        return rootView;
    }
}
