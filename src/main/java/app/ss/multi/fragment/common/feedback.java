/*
 * Collects free-text feedback in the Dashboard activity and posts it to the server. onCreateView
 * inflates the form, loads session values from the "Mypreference" preferences and wires the submit
 * button. Its handler rejects an empty message, checks connectivity, shows the loader and calls
 * sendFeedback. sendFeedback wraps userId, message and tokenNumber in a "Multi" object; on a
 * "Success" reply it thanks the user and loads a dashboard fragment chosen by user type. Messages
 * are anchored on the Dashboard's cl view rather than on a layout in this fragment.
 */
package app.ss.multi.fragment.common;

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
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.fragment.APIuser.Dashboard_frag_api;
import app.ss.multi.fragment.Retailer.Dashboard_frag_retailer;
import app.ss.multi.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback extends Fragment {
    View rootView;
    EditText feedbackText;
    Button submitButton;
    /**
     * Set from the text field on each click before sendFeedback reads it.
     */
    String message;
    CustomLoader loader;
    Dashboard dashboard;
    SharedPreferences preferences;
    /**
     * Session values read once in onCreateView; each is null when its preference key is absent.
     */
    String userId, tokenNumber, authKey, userType;

    /**
     * Same custom Snackbar as the password screen, but anchored on dashboard.cl, so dashboard must
     * already be set in onCreateView before any message is shown.
     */
    private void ShowSnackbar(String text) {
        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackbarView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackbarView.findViewById(R.id.image);
        TextView textViewTop = snackbarView.findViewById(R.id.tv);
        textViewTop.setText(text);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackbarView, 0);
        snackbar.show();
    }

    /**
     * Posts {"Multi": {userId, message, tokenNumber}} with authKey in the Authentication header to
     * the AddFeedBack endpoint, whose URL is built from the http, server and folder string
     * resources.
     */
    private void sendFeedback() {
        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();
        try {
            child.put("userId", userId);
            child.put("message", message);
            child.put("tokenNumber", tokenNumber);
            parent.put("Multi", child);

        } catch (JSONException e) {
            // A failure while building the body is only logged, and the request is still sent.
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) +
                getString(R.string.server) + "/" +
                getString(R.string.folder) + "/" +
                getString(R.string.AddFeedBack))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        {
                            // Closed first so every reply dismisses the loader.
                            loader.cancel();
                            try {
                                String jsonData = response.toString();
                                JSONObject jsonObject = new JSONObject(jsonData);
                                // There is no has("Multi") check here: a reply without Multi
                                // throws JSONException, which is swallowed, so nothing is shown.
                                JSONObject objects = jsonObject.getJSONObject("Multi");
                                String respon = objects.getString("response");
                                // Message is read before the branch, so a Success reply that lacks
                                // Message also ends in the catch, with no thanks and no
                                // navigation.
                                String Message = objects.getString("Message");
                                if (respon.equals("Success")) {
                                    try {
                                        // Shows fixed thanks text; the server's Message is shown
                                        // only on Fail.
                                        ShowSnackbar("Thankyou for your feedback.");
                                    } catch (Exception e) {
                                    }
                                    // Three destinations: "Retailer", "ApiUser", and every other
                                    // type. Each clears the backstack after loading so Back does
                                    // not return here. Once the user has left this screen there is
                                    // no context, and the screen the user went to stays.
                                    if (getContext() == null) {
                                        return;
                                    }
                                    if (userType.contentEquals("Retailer")) {
                                        ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard)getContext()).clearBackstack();
                                    } else if (userType.contentEquals("ApiUser")) {
                                        ((Dashboard)getContext()).load_fragment(new Dashboard_frag_api());
                                        ((Dashboard)getContext()).clearBackstack();
                                    }
                                    else {
                                        ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                        ((Dashboard)getContext()).clearBackstack();
                                    }

                                } else if (respon.equals("Fail")) {
                                    try {
                                        // On Fail the server's message is shown and the typed
                                        // feedback stays in the field for another try.
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }

                                }

                            } catch (JSONException e) {
                            }

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP errors only close the loader, with no message shown.
                        loader.cancel();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here because getView() returns the root only after onCreateView has returned it.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.feedback, container, false);
        feedbackText = rootView.findViewById(R.id.feedback);
        submitButton = rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        ReplaceFont.ReplaceDefaultFont(this.getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Feedback");
        dashboard.heading.setTextSize(16f);

        // The auth key is read from the preference key "authoKey".
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message = feedbackText.getText().toString();
                // Only an empty string is rejected; text made only of spaces counts as feedback
                // and is sent.
                if (message.length() == 0) {
                    ShowSnackbar("Please enter your feedback.");
                } else {
                    // Connectivity is checked only after the empty check passes.
                    Boolean network = Utils.isNetworkConnectedAvail(getContext());
                    if (network) {
                        // Shown before the request; onResponse and onError in sendFeedback both
                        // cancel it.
                        loader.show();
                        sendFeedback();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }
}
