/*
 * Money transfer entry screen that takes a remitter mobile number and looks it up on the server.
 * onCreateView reads the session values from shared preferences, and when the stored outletId is
 * "0" it loads the otp_outletid fragment with _from set to moneyTRansfer. Submitting a non-empty
 * number while connected posts it to the RemitterDetails endpoint. A Success reply stores the
 * remitter id, fills Beneficiary_list and opens beneficiary_list; a Fail reply opens
 * remitter_registration. getmobile and Beneficiary_list are static, so every instance shares them
 * and they can be read without an instance.
 */
package app.ss.multi.fragment.Retailer;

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
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class remitter_number extends Fragment {
    View rootView;
    EditText mobileInput;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey, remitterId, outletId;
    /**
     * Set from the input on each submit click and sent as remitterMobile, so it holds the last
     * number that was submitted.
     */
    public static String getmobile;
    /**
     * Cleared on every server reply and refilled only on Success, with one map per beneficiary
     * holding the eleven string fields read in onResponse.
     */
    public static ArrayList<HashMap<String, String>> Beneficiary_list = new ArrayList<HashMap<String, String>>();
    Button submitButton;
    LinearLayout snackbarParent;
    Dashboard dashboard;
    CustomLoader loader;

    /**
     * Built the same way as in prepaid: the default snackbar text is hidden and snackbar_custom is
     * inserted at index 0, carrying the message in its text view.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(message);                                       //Change text
        textViewTop.setGravity(Gravity.CENTER);                             //Change text gravity center
        textViewTop.setTextColor(Color.WHITE);                              //Change text color
        snackbarLayout.setPadding(10, 0, 0, 0);                    //Set padding
        snackbarLayout.addView(snackView, 0); //Add the view at the beginning of the Snackbar's layout
        snackbar.show();                                                    //Show the Snackbar
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so getView is the inflated layout whose fonts are replaced.
        super.onActivityCreated(savedInstanceState);
        // change fonts of all the view with id or class as parent
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_mobile_number, container, false);

        mobileInput = rootView.findViewById(R.id.mobile);
        submitButton = rootView.findViewById(R.id.submit);
        snackbarParent = rootView.findViewById(R.id.rl);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // The host activity must be a Dashboard or this cast throws; its heading is retitled
        // "Money Transfer".
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // outletId is compared with contentEquals without a null check, so it must be stored
        // before this screen opens.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);
        outletId = preferences.getString("outletId", null);

        // A stored outletId of "0" loads otp_outletid, but the rest of this method still runs, so
        // this view's submit listener is set up as well.
        if (outletId.contentEquals("0")) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putString("_from", "moneyTRansfer");
            fragment = new otp_outletid();
            fragment.setArguments(bundle);
            ((Dashboard) getActivity()).load_fragment(fragment);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getmobile = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // Only an empty number is rejected here; unlike the prepaid screen there is no
                // 10-digit length check.
                if (getmobile.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else {
                    Boolean connectivity = Utils.isNetworkConnectedAvail(getContext());
                    if (connectivity) {
                        loader.show();
                        getbeneficiarylist();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Posts userId, remitterMobile and tokenNumber under a Multi key to the RemitterDetails
     * endpoint, with authKey in the Authentication header. The caller shows the loader first, and
     * both callbacks cancel it.
     */
    public void getbeneficiarylist() {

        JSONObject parent_request = new JSONObject();
        JSONObject child_request = new JSONObject();

        try {
            child_request.put("userId", userId);
            child_request.put("remitterMobile", getmobile);
            child_request.put("tokenNumber", tokenNumber);
            parent_request.put("Multi", child_request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterDetails))
                .addJSONObjectBody(parent_request)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The list is cleared before parsing, so after a Fail reply or a parse
                        // error it holds nothing from an earlier lookup.
                        if (Beneficiary_list != null) {
                            Beneficiary_list.clear();
                        }
                        try {
                            JSONObject jobj = new JSONObject(response.toString());
                            JSONObject job = jobj.getJSONObject("Multi");
                            String res = job.getString("response");
                            Fragment fragment = null;
                            // A response value other than Success or Fail leaves the user on this
                            // screen with no message.
                            if (res.equals("Success")) {
                                JSONObject data_job = job.getJSONObject("data");
                                JSONObject remitter = data_job.getJSONObject("remitter");
                                String remId = remitter.getString("id");
                                // The remitter id from the reply replaces the stored remId; commit
                                // writes it before the beneficiaries are read.
                                preferences.edit().putString("remId", remId).commit();
                                JSONArray array = data_job.getJSONArray("beneficiary");

                                // Beneficiaries are added in array order, so a reply with three
                                // entries gives three maps at indexes 0 to 2. Every field is read
                                // with getString, so an entry missing any of the eleven keys
                                // throws JSONException. The empty catch then stops parsing, the
                                // list keeps only the entries added so far, and no screen is
                                // opened.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject beneficiarjobj = array.getJSONObject(i);
                                    HashMap<String, String> beneficiar_map = new HashMap<String, String>();
                                    beneficiar_map.put("id", beneficiarjobj.getString("id"));
                                    beneficiar_map.put("name", beneficiarjobj.getString("name"));
                                    beneficiar_map.put("mobile", beneficiarjobj.getString("mobile"));
                                    beneficiar_map.put("account", beneficiarjobj.getString("account"));
                                    beneficiar_map.put("bank", beneficiarjobj.getString("bank"));
                                    beneficiar_map.put("status", beneficiarjobj.getString("status"));
                                    beneficiar_map.put("last_success_date", beneficiarjobj.getString("last_success_date"));
                                    beneficiar_map.put("last_success_name", beneficiarjobj.getString("last_success_name"));
                                    beneficiar_map.put("last_success_imps", beneficiarjobj.getString("last_success_imps"));
                                    beneficiar_map.put("ifsc", beneficiarjobj.getString("ifsc"));
                                    beneficiar_map.put("imps", beneficiarjobj.getString("imps"));

                                    Beneficiary_list.add(beneficiar_map);
                                }
                                fragment = new beneficiary_list();

                                // Once the user has left this screen there is no context and no
                                // screen change.
                                if (getContext() != null) {
                                    ((Dashboard) getContext()).load_fragment(fragment);
                                }
                            } else if (res.equals("Fail")) {

                                // On Fail, remitter_registration opens with Beneficiary_list left
                                // empty; it also needs an attached context.
                                fragment = new remitter_registration();
                                if (getContext() != null) {
                                    ((Dashboard) getContext()).load_fragment(fragment);
                                }
                            }

                        } catch (JSONException e) {
                        }
                    }

                    // A network error only closes the loader, with no message, leaving the user on
                    // this screen with the number still entered.
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();

                    }
                });
    }
}
