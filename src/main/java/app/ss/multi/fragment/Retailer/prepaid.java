/*
 * Prepaid mobile recharge screen shown inside the Dashboard activity. onCreateView reads the
 * session values from shared preferences and fills the operator spinner from the local operator
 * table, using only PRE-PAID rows. It then wires three buttons: offers and plan browsing open
 * other activities, and submit checks the number and amount, shows the loader and posts the
 * recharge. The spinner listener keeps operatorId and instantPayCode in step with the chosen row,
 * and the buttons and submit read those fields. A successful reply stores the new balances,
 * updates the Dashboard's balance views and returns to the retailer dashboard fragment.
 */
package app.ss.multi.fragment.Retailer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.ss.multi.Activity.Browse_Plans;
import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Activity.Offers;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.DB;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.Retailer.operator_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * amount and operator_list are static, so every instance shares them and they can be reached
 * without an instance; getOperator clears and refills the list each time the view is created.
 */
public class prepaid extends Fragment {

    View rootView;
    public static EditText amount;
    EditText mobileInput;
    DB database;
    String userId, tokenNumber, authKey;
    Spinner operatorSpinner;
    /**
     * Each entry maps operatorId, operatorName, imgUrl and instantPayCode, and a spinner position
     * indexes straight into this list, so its order must match the order the adapter was built
     * from.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String, String>>();
    RelativeLayout snackbarParent;
    Button submitButton;
    SharedPreferences preferences;
    CustomLoader loader;
    /**
     * mobileNumber and rechargeAmount are refreshed from the inputs on each click, while
     * operatorId comes from the spinner listener and stays null until a selection has been
     * reported.
     */
    String mobileNumber, operatorId, rechargeAmount;
    Button browseButton, offerButton;
    Dashboard dashboard;
    String deviceId, instantPayCode;
    /**
     * Builds a Snackbar on snackbarParent, hides its built-in text view and inserts the
     * snackbar_custom layout at index 0, so the message shows in that layout's text view instead.
     * It needs the fragment's view and context; callers in the network callbacks wrap it in
     * try/catch, so a failure there is dropped.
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

    /**
     * Reads the operator table into operator_list, then binds the spinner, or shows "Data not
     * found." when no row matched. The list is cleared first, so creating the view again does not
     * duplicate entries.
     */
    private void getOperator() {
        operator_list.clear();
        // The service name is a fixed literal, so only prepaid operators reach the spinner.
        String Q = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = '" + "PRE-PAID" + "'";
        Cursor rs = database.findCursor(Q, null);
        // moveToNext places the cursor on the first row; the loop then runs getCount times and
        // advances once at the end of each pass, so each row is read once. For 3 rows it reads
        // rows 0, 1 and 2, and the last advance moves past the end.
        if (rs != null && rs.moveToNext()) {
            for (int i = 0; i < rs.getCount(); i++) {
                final HashMap<String, String> map = new HashMap<String, String>();
                String operatorId = rs.getString(rs.getColumnIndex(DB.Table.Name.operatorId.toString()));
                String operatorName = rs.getString(rs.getColumnIndex(DB.Table.Name.operatorName.toString()));
                String url = rs.getString(rs.getColumnIndex(DB.Table.Name.imgUrl.toString()));
                String planCode = rs.getString(rs.getColumnIndex(DB.Table.Name.instantPayCode.toString()));
                map.put("operatorId", operatorId);
                map.put("operatorName", operatorName);
                map.put("imgUrl", url);
                map.put("instantPayCode", planCode);
                operator_list.add(map);
                rs.moveToNext();
            }
        }
        rs.close();
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo() {
        // The adapter gets the same list object, so positions it reports line up with
        // operator_list indexes.
        operator_adapter operator = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(operator);
    }

    /**
     * Wraps user, operator, number, amount, device id and token under a Multi key and posts them
     * to the OperatorRecharge endpoint, with authKey in the Authentication header. The caller
     * shows the loader before calling this, and both callbacks cancel it.
     */
    private void submit(){
        JSONObject parent_request = new JSONObject();
        JSONObject child_request = new JSONObject();

        try {
            child_request.put("userId", userId);
            child_request.put("operator", operatorId);
            child_request.put("mobileNumber", mobileNumber);
            child_request.put("amount", rechargeAmount);
            child_request.put("deviceId", deviceId);
            child_request.put("tokenNumber", tokenNumber);
            parent_request.put("Multi", child_request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is joined from string resources as http, server, a slash, folder, a slash and
        // the endpoint name.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(parent_request)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();

                        try {
                            // A reply without a Multi object closes the loader and gives no
                            // message.
                            if (response.has("Multi")) {
                                JSONObject jobj = new JSONObject(response.toString());
                                JSONObject job = jobj.getJSONObject("Multi");
                                String res = job.getString("response");
                                String msg = job.getString("Message");

                                // Only "Success" and "Fail" give feedback, and any other response
                                // value is silently dropped. On success, while the screen is still
                                // attached, the dashboard fragment is loaded before the back stack
                                // is cleared. This needs the context to be a Dashboard.
                                if (res.equals("Success")) {
                                    // commit writes both balances synchronously, so they are
                                    // stored before the Dashboard views are updated.
                                    preferences.edit().putString("currentBalance", job.getString("currentBalance").toString()).
                                            putString("utilityBalance", job.getString("utilityBalance").toString()).commit();
                                    // The balance strings are parsed as floats and shown with two
                                    // decimals, so a currentBalance of 125.5 appears as 125.50 and
                                    // 80 appears as 80.00.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(job.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(job.getString("utilityBalance").toString())));
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ignored) {
                                    }

                                    // Once the user has left this screen there is no context,
                                    // and the screen the user went to stays.
                                    if (getContext() != null) {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard) getContext()).clearBackstack();
                                    }
                                } else if (res.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    // Network errors are logged. The loader closes and the user stays on this
                    // screen with a message.
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
                        Log.d("kok--", String.valueOf(error));
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }

                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, so getView returns the inflated layout and its fonts can
        // be replaced in one pass.
        super.onActivityCreated(savedInstanceState);
        // change fonts of all the view with id or class as parent
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prepaid, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        operatorSpinner = rootView.findViewById(R.id.operator);
        snackbarParent = rootView.findViewById(R.id.rl);
        submitButton = rootView.findViewById(R.id.submit);
        mobileInput = rootView.findViewById(R.id.number);
        amount = rootView.findViewById(R.id.amount);
        // The loader is created once per view and is shared by submit and both of its callbacks.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        browseButton = rootView.findViewById(R.id.browse);
        offerButton = rootView.findViewById(R.id.our_offer);

        database = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The host activity must be a Dashboard or this cast throws. Its heading is retitled for
        // this screen.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Prepaid Recharge");
        dashboard.heading.setTextSize(16);
        // "authoKey" is sent as the Authentication header on the recharge request.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each value is null if its key was never stored, and it is sent as it is.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);


        // This must come after operatorSpinner is found, because setSpinnerInfo sets the adapter
        // on it.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes operator_list directly, giving the id that is sent with the
                // recharge and the plan code used by browseButton.
                operatorId = operator_list.get(position).get("operatorId");
                instantPayCode = operator_list.get(position).get("instantPayCode");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Checks only the mobile number, not the amount, then opens Offers with the number, the
        // selected operator and requestFrom set to prepaid.
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mobileNumber = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // Only the length is checked. For example, 98765 has 5 characters and gets the
                // 10-digit message, while any text of 10 or more characters passes.
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else {
                    Boolean connectivity = Utils.isNetworkConnectedAvail(getContext());
                    if (connectivity) {

                        Intent i = new Intent(getActivity(), Offers.class);
                        i.putExtra("mobile_no", mobileNumber);
                        i.putExtra("operator_id", operatorId);
                        i.putExtra("requestFrom", "prepaid");
                        startActivity(i);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // Opens Browse_Plans with the selected operator's instantPayCode and no input check; the
        // code is null until the spinner has reported a selection.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), Browse_Plans.class);
                i.putExtra("PlanCode", instantPayCode);
                i.putExtra("searchbar", "prepaid");
                startActivity(i);

            }
        });

        // The checks run in order: empty number, short number, empty amount, then connectivity.
        // Only when all pass is the loader shown and submit called. The amount is sent as typed
        // text and is only checked for being non-empty.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mobileNumber = mobileInput.getText().toString();
                rechargeAmount = amount.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (rechargeAmount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    Boolean connectivity = Utils.isNetworkConnectedAvail(getContext());
                    if (connectivity) {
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
