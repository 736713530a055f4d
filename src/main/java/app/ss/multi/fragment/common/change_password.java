/*
 * Lets a signed-in user change their password from inside the Dashboard activity. onCreateView
 * inflates the form, reads the user id, token, auth key and user type from the "Mypreference"
 * shared preferences, and wires the submit button. The click handler validates the three fields
 * locally and, only when a network is available, shows the loader and calls update_password.
 * update_password posts the old and new passwords wrapped in a "Multi" object. On a "Success"
 * reply it stores the returned balances, shows them in the Dashboard's balance views and swaps in
 * a dashboard fragment chosen by user type. The success and error paths both dismiss the loader
 * that the click handler showed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.fragment.Retailer.Dashboard_frag_retailer;
import app.ss.multi.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class change_password extends Fragment {
    View rootView;
    EditText oldPasswordField, newPasswordField, confirmPasswordField;
    Button submitButton;
    /**
     * Filled from the form fields on each click before validation; update_password reads
     * oldPassword and newPassword from these fields, so it must run after the click handler has
     * set them.
     */
    String oldPassword, newPassword, confirmPassword;
    /**
     * Anchor for ShowSnackbar: the layout with id rl inside this fragment's own view.
     */
    RelativeLayout snackbarLayout;
    /**
     * Host activity, cast in onCreateView; this fragment writes its heading and its two balance
     * text views.
     */
    Dashboard dashboard;
    /**
     * Created once per view in onCreateView, shown just before the request and cancelled in both
     * onResponse and onError.
     */
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * Session values read once in onCreateView; each is null when its preference key is absent.
     */
    String userId, tokenNumber, authKey, userType;


    /**
     * Builds a long Snackbar on snackbarLayout, hides its built-in text and inserts the
     * snackbar_custom view at index 0 so it sits before the built-in children, showing the message
     * centred in white.
     */
    private void ShowSnackbar(String text) {
        final Snackbar snackbar = Snackbar.make(snackbarLayout, "", Snackbar.LENGTH_LONG);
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
     * Sends the password change as {"Multi": {userId, password (the old one), newPassword,
     * tokenNumber}} with authKey in the Authentication header. The URL joins the http, server,
     * folder and UpdatePassword string resources, with a slash added after server and after folder
     * but none after http.
     */
    private void update_password() {
        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();
        try {
            child.put("userId",userId);
            child.put("password",oldPassword);
            child.put("newPassword",newPassword);
            child.put("tokenNumber",tokenNumber);
            parent.put("Multi", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) +
                getString(R.string.server) + "/" +
                getString(R.string.folder) + "/" +
                getString(R.string.UpdatePassword))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled first so the loader closes whatever the reply holds.
                        loader.cancel();
                        // A missing key or malformed value in the reply throws JSONException,
                        // which is swallowed, so handling ends with no message.
                        try {
                            // A reply without a Multi object only closes the loader; nothing is
                            // shown and the form stays as it was.
                            if(response.has("Multi")) {
                                String jsonData = response.toString();
                                JSONObject jsonObject = new JSONObject(jsonData);
                                JSONObject objects = jsonObject.getJSONObject("Multi");
                                String respon = objects.getString("response");
                                // Only the exact strings Success and Fail are handled; any other
                                // response value shows nothing.
                                if (respon.equals("Success")) {
                                    String Message = objects.getString("Message");
                                    // The balances are stored as the server's strings, and commit
                                    // writes them synchronously before the views are updated.
                                    preferences.edit()
                                            .putString("currentBalance", objects.getString("currentBalance").toString())
                                            .putString("utilityBalance", objects.getString("utilityBalance").toString())
                                            .commit();
                                    // Rendered with two decimals; for example a currentBalance of
                                    // "1234.5" is parsed to 1234.5f and shown as 1234.50.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(objects.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(objects.getString("utilityBalance").toString())));
                                    // Any exception from the Snackbar is swallowed so the
                                    // navigation below still runs.
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                    // Any userType other than "Retailer" gets the other dashboard.
                                    // The backstack is cleared after loading, so Back does not
                                    // return to this screen. Once the user has left it there is
                                    // no context, and the screen the user went to stays.
                                    if (getContext() == null) {
                                        return;
                                    }
                                    if (userType.contentEquals("Retailer")) {
                                        ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard)getContext()).clearBackstack();
                                    } else {
                                        ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                        ((Dashboard)getContext()).clearBackstack();
                                    }

                                } else if (respon.equals("Fail")) {
                                    // On Fail the server's message is shown and the user stays on
                                    // the form with the typed values kept.
                                    String Message = objects.getString("Message");
                                    try {
                                        ShowSnackbar(Message);

                                    } catch (Exception e) {
                                    }

                                }
                            }

                        } catch (JSONException e) {
                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP errors only close the loader; no message is shown and
                        // the form keeps its input.
                        loader.cancel();
                    }
                });
    }


    /**
     * Empty public constructor, which a Fragment needs so the framework can recreate it.
     */
    public change_password() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateView because getView() returns the root only after
        // onCreateView has returned it.
        ReplaceFont.replaceFonts((ViewGroup) getView());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_password, container, false);
        ReplaceFont.ReplaceDefaultFont(this.getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        submitButton = rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        oldPasswordField = rootView.findViewById(R.id.oldP);
        newPasswordField = rootView.findViewById(R.id.newP);
        confirmPasswordField = rootView.findViewById(R.id.confirmP);
        snackbarLayout = rootView.findViewById(R.id.rl);
        // Assumes the host activity is Dashboard; the heading and the balances are set through
        // this reference.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Change Password");
        dashboard.heading.setTextSize(16f);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The auth key is stored under the preference key "authoKey".
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                oldPassword = oldPasswordField.getText().toString();
                newPassword = newPasswordField.getText().toString();
                confirmPassword = confirmPasswordField.getText().toString();
                // Checks run in order and stop at the first failure: empty old, empty new, empty
                // confirm, new shorter than 6, mismatch. For example, a new password "abc12" with
                // a matching confirmation fails the length rule before the match is checked; the
                // old password has no length rule.
                if (oldPassword.length() == 0) {
                    ShowSnackbar("Please enter old password.");
                } else if (newPassword.length() == 0) {
                    ShowSnackbar("Please enter new password.");
                } else if (confirmPassword.length() == 0) {
                    ShowSnackbar("Please enter new password again.");
                } else if (newPassword.length() < 6) {
                    ShowSnackbar("Password should be of minimum 6 characters.");
                } else if (!newPassword.contentEquals(confirmPassword)) {
                    ShowSnackbar("Password do not matched.");
                } else {
                    // Connectivity is checked only after validation passes, so an offline user
                    // still sees field errors first.
                    Boolean network = Utils.isNetworkConnectedAvail(getContext());
                    if (network) {
                        // Shown before the request starts; onResponse and onError in
                        // update_password both cancel it.
                        loader.show();
                        update_password();
                    } else
                        ShowSnackbar("No Internet Connection.");
                }

            }
        });

        return rootView;
    }
}
