/*
 * Collects a beneficiary's name, mobile, account and IFSC and posts them to a
 * beneficiary-registration endpoint, along with the user id, token and remitter id read from the
 * "Mypreference" shared preferences. A click validates the inputs, shows the loader and calls
 * submit. A "Success" reply shows the server message and then calls getbeneficiarylist. That
 * request reloads the remitter details, rebuilds the static remitter_number.Beneficiary_list,
 * saves the remitter id under "remId" and switches the Dashboard to beneficiary_list; a "Fail"
 * reply opens remitter_registration instead. Every network callback cancels the shared loader.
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
import android.view.MotionEvent;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen hosted by Dashboard: getActivity() and getContext() are cast to Dashboard, so any other
 * host activity throws ClassCastException.
 */
public class add_beneficiary extends Fragment {

    View rootView;
    EditText beneficiaryNameInput, mobileInput, accountInput, ifscInput;
    Button submitButton;
    LinearLayout snackbarLayout, contentLayout;
    /**
     * Snapshot of the four inputs, taken on each submit click; submit() reads these fields, not
     * the EditTexts.
     */
    String beneficiaryName, mobileNumber, accountNumber, ifscCode;
    Dashboard dashboard;
    SharedPreferences preferences;
    CustomLoader loader;
    /**
     * Read once in onCreateView; a missing preference stays null, and org.json's put with a null
     * value removes the key, so that field is left out of the request body.
     */
    String userId, tokenNumber, authKey, remitterId;

    /**
     * Builds a snackbar anchored on snackbarLayout, hides its stock text and inserts the custom
     * layout at index 0 to show centred white text; it needs onCreateView to have run first.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar1 = Snackbar.make(snackbarLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackLayout = (Snackbar.SnackbarLayout) snackbar1.getView();
        TextView snackbarTextView = snackLayout.findViewById(R.id.snackbar_text);
        snackbarTextView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);

        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);


        snackLayout.setPadding(10, 0, 0, 0);
        snackLayout.addView(snackView, 0);
        snackbar1.show();
    }

    //to get the beneficiary list after adding new
    private void getbeneficiarylist() {

        // The body nests its fields under "Multi", e.g.
        // {"Multi":{"userId":...,"remitterMobile":...,"tokenNumber":...}}, the same shape submit()
        // sends.
        JSONObject data = new JSONObject();
        JSONObject userdata = new JSONObject();

        try {

            userdata.put("userId", userId);
            // The remitter mobile comes from a static field of remitter_number, not from this
            // form.
            userdata.put("remitterMobile", remitter_number.getmobile);
            userdata.put("tokenNumber", tokenNumber);
            data.put("Multi", userdata);

        } catch (JSONException e1) {

            e1.printStackTrace();
        }

        // The URL joins string resources as http + server + "/" + folder + "/" + endpoint, and
        // authKey goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterDetails))

                .addJSONObjectBody(data)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()

                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();
                        loader.cancel();

                        // The shared list is cleared before parsing, even when the status later
                        // turns out not to be "Success", so a "Fail" or unknown reply leaves it
                        // empty.
                        if (remitter_number.Beneficiary_list != null) {
                            remitter_number.Beneficiary_list.clear();
                        }

                        JSONObject jsonObject = null;
                        try {

                            jsonObject = new JSONObject(response.toString());
                            JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");

                            // The "response" field selects one of three branches: "Success",
                            // "Fail" or anything else.
                            String status = jsonObject1.getString("response");

                            if (status.equals("Success")) {

                                JSONObject dataobj = jsonObject1.getJSONObject("data");
                                JSONObject remitter = dataobj.getJSONObject("remitter");
                                String remId = remitter.getString("id");
                                // commit() writes synchronously, so a following add on this screen
                                // can read the refreshed "remId".
                                preferences.edit().putString("remId", remId).commit();
                                // Each array element becomes a map of eleven string keys. A
                                // missing key throws JSONException, which the empty catch
                                // swallows, leaving the list partly filled and the screen
                                // unchanged.
                                JSONArray bene = dataobj.getJSONArray("beneficiary");

                                for (int i = 0; i < bene.length(); i++) {

                                    JSONObject benedata = bene.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();

                                    //bene id
                                    map.put("id", benedata.getString("id"));
                                    map.put("name", benedata.getString("name"));
                                    map.put("mobile", benedata.getString("mobile"));
                                    map.put("account", benedata.getString("account"));
                                    map.put("bank", benedata.getString("bank"));
                                    map.put("status", benedata.getString("status"));
                                    map.put("last_success_date", benedata.getString("last_success_date"));
                                    map.put("last_success_name", benedata.getString("last_success_name"));
                                    map.put("last_success_imps", benedata.getString("last_success_imps"));
                                    map.put("ifsc", benedata.getString("ifsc"));
                                    map.put("imps", benedata.getString("imps"));

                                    remitter_number.Beneficiary_list.add(map);
                                }

                                // beneficiary_list reads the static list only in its onCreateView,
                                // so the list must be filled before this load.
                                beneficiary_list fragment = new beneficiary_list();
                                // Once the user has left this screen there is no context and no
                                // screen change.
                                if (getContext() != null) {
                                    ((Dashboard) getContext()).load_fragment(fragment);
                                }
                            } else if (status.equals("Fail")) {
                                // A "Fail" status routes to remitter_registration instead of the
                                // list.
                                remitter_registration fragment = new remitter_registration();
                                if (getContext() != null) {
                                    ((Dashboard) getContext()).load_fragment(fragment);
                                }
                            } else {
                                // Any other status changes no screen, and the list stays cleared.
                                return;
                            }


                        } catch (JSONException e) {

                        }
                    }


                    @Override
                    public void onError(ANError anError) {
                        // On a network error the loader is dismissed with no message, and the list
                        // keeps its previous contents.
                        loader.cancel();
                    }
                });
    }

    //for adding new beneficiary
    private void submit() {

        // The request carries the snapshot fields plus the ids from preferences, nested under
        // "Multi".
        JSONObject data = new JSONObject();
        JSONObject userdata = new JSONObject();

        try {

            userdata.put("userId", userId);
            userdata.put("remitterId", remitterId);
            userdata.put("beneficiaryName", beneficiaryName);
            userdata.put("mobileNumber", mobileNumber);
            userdata.put("ifsc", ifscCode);
            userdata.put("accountNumber", accountNumber);
            userdata.put("tokenNumber", tokenNumber);
            data.put("Multi", userdata);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // The same URL scheme as the list request, aimed at the BeneficiaryRegistration resource.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BeneficiaryRegistration))

                .addJSONObjectBody(data)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();
                        loader.cancel();

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");

                            String status = jsonObject1.getString("response");
                            // "Message" is read before branching; if it is absent, a JSONException
                            // skips both the snackbar and the list reload.
                            String message = jsonObject1.getString("Message");

                            if (status.equals("Success")) {

                                try {
                                    // Any exception while building the snackbar is swallowed, so
                                    // the follow-up list request still runs.
                                    ShowSnackbar(message);
                                } catch (Exception e) {
                                }

                                // The loader was already cancelled above, so this second request
                                // runs without it, and only while the screen is still attached.
                                if (getContext() != null) {
                                    getbeneficiarylist();
                                }

                            } else if (status.equals("Fail")) {
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception e) {
                                }

                            } else {

                                // An unrecognised status is ignored: no message and no reload.
                                return;
                            }

                        } catch (JSONException e) {

                        }
                    }


                    @Override
                    public void onError(ANError anError) {
                        // A network failure only dismisses the loader and leaves the form filled
                        // in.
                        loader.cancel();
                    }
                });
    }

    /**
     * Runs after onCreateView has returned rootView, so getView() is non-null when fonts are
     * applied to the whole tree.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewGroup contentFrame = (ViewGroup) getView();
        ReplaceFont.replaceFonts(contentFrame);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //retrieving the root view
        rootView = inflater.inflate(R.layout.add_beneficiary, container, false);

        //finding view by ID
        beneficiaryNameInput = rootView.findViewById(R.id.bname);
        mobileInput = rootView.findViewById(R.id.mobile);
        accountInput = rootView.findViewById(R.id.acc);
        ifscInput = rootView.findViewById(R.id.ifsc);
        submitButton = rootView.findViewById(R.id.submit);
        snackbarLayout = rootView.findViewById(R.id.rl);
        contentLayout = rootView.findViewById(R.id.ll);

        //font change
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        // This sets the host's shared heading text and size for this screen.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add Beneficiary");
        dashboard.heading.setTextSize(16);

        // The loader is created here, shown on a valid click and cancelled by whichever callback
        // fires.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preferences = (getContext()).getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The auth key is stored under "authoKey", and the remitter id under "remId", the key
        // getbeneficiarylist writes.
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);

        //for hiding keyboard on touch outside
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Utils.hideSoftKeyboard(getActivity());

                // Returning true consumes the touch, so the content layout itself gets no further
                // touch handling.
                return true;
            }
        });

        //for submitting the values
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                beneficiaryName = beneficiaryNameInput.getText().toString();
                mobileNumber = mobileInput.getText().toString();
                accountNumber = accountInput.getText().toString();
                ifscCode = ifscInput.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Checks run in order and only the first failure is shown. E.g. name "A", mobile
                // "98765" and account "123" pass the empty checks but fail the length check with
                // "Mobile no. should be of 10 digits."; only a minimum length of 10 is enforced.
                if (beneficiaryName.length() == 0) {

                    ShowSnackbar("Please enter beneficiary name.");

                } else if (mobileNumber.length() == 0) {

                    ShowSnackbar("Please enter mobile number.");

                } else if (accountNumber.length() == 0) {

                    ShowSnackbar("Please enter account number.");

                } else if (mobileNumber.length() < 10) {

                    ShowSnackbar("Mobile no. should be of 10 digits.");

                } else if (accountNumber.length() == 0) {

                    ShowSnackbar("Please enter some amount.");

                } else if (ifscCode.length() == 0) {

                    ShowSnackbar("Please enter IFSC.");

                } else {
                    // Connectivity is checked before the loader is shown, so the loader only
                    // appears when a request is actually sent.
                    Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getContext());

                    if (isInternetPresent) {

                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });


        return rootView;
    }
}
