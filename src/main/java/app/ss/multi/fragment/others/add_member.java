/*
 * Collects a new member's name, mobile number, address and pin code, checks them in order on
 * submit, and posts them with the stored user id and token to the add-member endpoint.
 * onCreateView binds the fields, reads the session values from preferences and wires the submit
 * button. The click handler copies the inputs into fields, which register then wraps in a "Multi"
 * JSON object. A "Success" reply stores and shows the new balances, then loads the other dashboard
 * screen and clears the back stack. A "Fail" reply only shows the server message.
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

public class add_member extends Fragment {

    View rootView;
    /**
     * Filled from the form on each submit click and read by register, so register must run only
     * after the click handler has copied them.
     */
    String mobileNumber, companyName, pincode, address, tokenNumber, authKey, userId;
    CustomLoader loader;

    RelativeLayout rootLayout;
    Dashboard dashboard;
    SharedPreferences preferences;

    Button submitButton;

    EditText mobileField, nameField, addressField, pinField;

    public add_member() {
    }

    /**
     * Runs after onCreateView, so getView returns the inflated layout and the font helper receives
     * its root.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.add_user, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        nameField = rootView.findViewById(R.id.name);
        mobileField = rootView.findViewById(R.id.mobile);
        addressField = rootView.findViewById(R.id.address);
        pinField = rootView.findViewById(R.id.pin);

        submitButton = rootView.findViewById(R.id.submit);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = rootView.findViewById(R.id.rl);

        // A missing key yields null here, and org.json drops a key whose value is null, so the
        // request body then lacks that field.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // The host activity must be Dashboard, or the cast throws ClassCastException; its heading
        // label is reused as this screen's title.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Member Registration");
        dashboard.heading.setTextSize(16);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mobileNumber = mobileField.getText().toString();
                companyName = nameField.getText().toString();
                address = addressField.getText().toString();
                pincode = pinField.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Checks run top to bottom and only the first failing one shows a message. Mobile
                // numbers shorter than 10 characters and pin codes shorter than 6 are rejected;
                // longer values pass, so an 11-character mobile number goes through.
                if (companyName.length() == 0)

                    ShowSnackbar("Please enter name.");

                else if (mobileNumber.length() == 0)

                    ShowSnackbar("Please enter mobile number.");

                else if (mobileNumber.length() < 10)

                    ShowSnackbar("Mobile no. should be of 10 digits.");


                else if (address.length() == 0)

                    ShowSnackbar("Please enter address.");

                else if (pincode.length() == 0)

                    ShowSnackbar("Please enter pin number.");

                else if (pincode.length() < 6)

                    ShowSnackbar("The Pin number must be at least 6 characters in length.");

                else if (Utils.isNetworkConnectedAvail(getContext())) {

                    // The loader stays up until register's response or error callback cancels it.
                    loader.show();
                    register();

                } else

                    ShowSnackbar("No Internet Connection");

            }
        });

        return rootView;

    }

    /**
     * Builds a long-lasting Snackbar on rootLayout and hides its built-in text view; a custom
     * layout is inserted at index 0 of the Snackbar's layout, and its TextView shows the message
     * in white, centred.
     */
    private void ShowSnackbar(String text) {

        final Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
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


    private void register() {


        // The server expects the fields nested under a "Multi" key, and the reply is read back
        // from the same key.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject_Multi = new JSONObject();

        try {

            jsonObject_Multi.put("userId", userId);
            jsonObject_Multi.put("companyName", companyName);
            jsonObject_Multi.put("mobileNumber", mobileNumber);
            jsonObject_Multi.put("address", address);
            jsonObject_Multi.put("pincode", pincode);
            jsonObject_Multi.put("tokenNumber", tokenNumber);

            jsonObject.put("Multi", jsonObject_Multi);

        } catch (JSONException e) {

            e.printStackTrace();

        }

        // The URL is joined from four string resources as http + server + "/" + folder + "/" +
        // endpoint, and the stored auth key is sent in an "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddMember)).addJSONObjectBody(jsonObject).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

                loader.cancel();

                try {

                    // A reply without "Multi" falls through silently, and any JSONException from a
                    // missing key is swallowed, so the user then sees no message.
                    if (response.has("Multi")) {

                        JSONObject jsonObject = new JSONObject(response.toString());

                        JSONObject jsonObject_multi = jsonObject.getJSONObject("Multi");

                        String result = jsonObject_multi.getString("response");

                        String message = jsonObject_multi.getString("Message");

                        if (result.equals("Success")) {

                            // commit writes synchronously, so the stored balances are updated
                            // before the dashboard labels are set. Both labels show two decimals,
                            // e.g. "1234.5" becomes "1234.50".
                            preferences.edit().putString("currentBalance", jsonObject_multi.getString("currentBalance").toString()).putString("utilityBalance", jsonObject_multi.getString("utilityBalance").toString()).commit();

                            dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject_multi.getString("currentBalance").toString())));
                            dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject_multi.getString("utilityBalance").toString())));

                            // The message is shown while this screen is still attached, before
                            // the dashboard replaces it; an exception from showing it is swallowed.
                            try {

                                ShowSnackbar(message);

                            } catch (Exception e) {
                            }

                            ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                            ((Dashboard) getContext()).clearBackstack();

                        } else if (result.equals("Fail")) {

                            try {

                                ShowSnackbar(message);

                            } catch (Exception e) {
                            }

                        }

                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(ANError error) {

                // A failed request only closes the loader; no message is shown and the form keeps
                // its input.
                loader.cancel();

            }


        });

    }


}
