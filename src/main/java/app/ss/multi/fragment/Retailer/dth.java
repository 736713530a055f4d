/*
 * Lets a retailer look up and recharge a DTH connection. At view creation it reads the user id,
 * token and auth key from shared preferences and fills the operator spinner from DTH rows in the
 * local database. Choosing an operator sets the operator id and plan code. The offer and submit
 * buttons copy the typed inputs into fields, check them, and post a JSON body wrapped in a "Multi"
 * object to a server endpoint. A customer-info reply fills the nested dialog. A recharge reply
 * updates the stored and displayed balances and sends the user back to the retailer dashboard.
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
import android.text.Html;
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

import app.ss.multi.R;
import app.ss.multi.Activity.Browse_Plans;
import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.DB;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.Retailer.operator_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request methods take no parameters and read instance fields instead, so a click handler must
 * assign mobileNumber (and amountValue for submit) before calling customer_info or submit.
 */
public class dth extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment; getOperator clears and refills
     * it, and the spinner adapter is built over this same list, so a spinner position indexes
     * straight into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    /**
     * Public static, so it can be reached without a reference to the fragment; each onCreateView
     * points it at the newest instance's amount field.
     */
    public static EditText amount;
    EditText numberInput;
    View rootView;
    RelativeLayout rootLayout;
    Button browsePlansButton, ourOfferButton, submitButton;
    /**
     * userId, tokenNumber and authKey come from preferences and stay null if the keys are absent;
     * operatorId and instantPayCode are set only by a spinner selection; mobileNumber and
     * amountValue are copied from the inputs at click time.
     */
    String userId, tokenNumber, mobileNumber, deviceId, authKey, operatorId, instantPayCode, amountValue;
    Spinner operatorSpinner;
    SharedPreferences preferences;
    CustomLoader loader;
    /**
     * Built once per view creation and reused for every customer-info reply.
     */
    private AlertDialog dialog;
    Dashboard dashboard;
    DB database;

    /**
     * Runs after onCreateView, so getView returns the inflated layout whose fonts are replaced.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dth, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        // Building the dialog assigns the static view fields of AlertDialog, so later static
        // access in customer_info reaches this dialog's views.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        operatorSpinner = rootView.findViewById(R.id.operator);
        rootLayout = rootView.findViewById(R.id.rl);
        submitButton = rootView.findViewById(R.id.submit);
        numberInput = rootView.findViewById(R.id.number);
        amount = rootView.findViewById(R.id.amount);
        browsePlansButton = rootView.findViewById(R.id.browse);
        ourOfferButton = rootView.findViewById(R.id.our_offer);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        database = new DB(getContext());

        deviceId = Utils.getDeviceID(getContext());
        // The cast assumes the hosting activity is a Dashboard; any other host throws
        // ClassCastException here.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("DTH Recharge");
        dashboard.heading.setTextSize(16);

        // The key "authoKey" is read exactly as spelled; each getString falls back to null when
        // the key is missing.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // Called before the listeners are attached, so the adapter is in place when the selection
        // listener is registered.
        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i is valid for operator_list because the adapter was built from
                // that list in the same order.
                operatorId = operator_list.get(i).get("operatorId");
                instantPayCode = operator_list.get(i).get("instantPayCode");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ourOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = numberInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // Length rules: 0 gives the empty message, and anything from 6 to 16 characters
                // inclusive passes; for example 5 characters is rejected and 10 is accepted.
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 6 || mobileNumber.length() > 16) {
                    ShowSnackbar("Please enter a valid customer Id.");
                } else {
                    // The loader shown here is cancelled in both the response and error callbacks
                    // of customer_info.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        customer_info();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        browsePlansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // instantPayCode is null here until an operator has been selected in the spinner.
                Intent intent = new Intent(getActivity(), Browse_Plans.class);
                intent.putExtra("PlanCode", instantPayCode);
                intent.putExtra("searchbar", "dth");
                startActivity(intent);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = numberInput.getText().toString();
                amountValue = amount.getText().toString();

                // Same 6 to 16 length rule as the offer button, plus a non-empty amount; the
                // amount text is not checked to be numeric before it is sent.
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your customer Id.");
                } else if (mobileNumber.length() < 6 || mobileNumber.length() > 16) {
                    ShowSnackbar("Please enter a valid customer Id.");
                } else if (amountValue.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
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

    /**
     * The views are static so the request callbacks can set them through the class name; each new
     * AlertDialog replaces them with its own views.
     */
    public static class AlertDialog extends android.app.Dialog {

        public static TextView name, date, balance, recharge, status, plan;
        public static RelativeLayout close;

        public AlertDialog(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.dialog_dth_detail);

            name = findViewById(R.id.name);
            date = findViewById(R.id.date);
            balance = findViewById(R.id.balance);
            recharge = findViewById(R.id.monthly_rec);
            status = findViewById(R.id.status);
            plan = findViewById(R.id.plan);
            close = findViewById(R.id.close_btn);
        }
    }

    /**
     * The snackbar's own text view is hidden and a custom layout holding the message is inserted
     * at index 0. It anchors on rootLayout, so it needs the view to have been created.
     */
    private void ShowSnackbar(String value) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(value);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Sends {"Multi":{userId, operator, mobileNumber, tokenNumber}} with the auth key in an
     * "Authentication" header. A JSONException while building the body is only printed, and the
     * request is still sent.
     */
    private void customer_info() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject_1 = new JSONObject();

        try {
            jsonObject_1.put("userId", userId);
            jsonObject_1.put("operator", operatorId);
            jsonObject_1.put("mobileNumber", mobileNumber);
            jsonObject_1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject_1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The URL is the http and server strings joined, then "/", the folder, "/" and the
        // endpoint name, all from string resources.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.DthCusomerInfo))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without a "Multi" object does nothing beyond cancelling the
                            // loader.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");

                                final String res = jsonObject.getString("response");
                                final String message = jsonObject.getString("Message");

                                // Only "Success" and "Fail" are handled; any other response value
                                // leaves the screen unchanged.
                                if (res.equals("Success")) {
                                    JSONArray array = jsonObject.getJSONArray("records");

                                    // Each record writes into the same dialog views, so with
                                    // several records the last one's values remain shown; with an
                                    // empty array the dialog is never shown.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject_1 = array.getJSONObject(i);
                                        final String MonthlyRecharge = jsonObject_1.getString("MonthlyRecharge");
                                        final String Balance = jsonObject_1.getString("Balance");
                                        final String customerName = jsonObject_1.getString("customerName");
                                        final String status = jsonObject_1.getString("status");
                                        final String NextRechargeDate = jsonObject_1.getString("NextRechargeDate");
                                        final String planName = jsonObject_1.getString("planname");

                                        loader.cancel();
                                        dialog.show();

                                        // Html.fromHtml renders the label in one font color and
                                        // the value in another.
                                        String string = "<font color=#1b96bf>Name - </font> <font color=#aca6a6>"
                                                + customerName
                                                + "</font>";
                                        AlertDialog.name.setText(Html.fromHtml(string));

                                        string = "<font color=#1b96bf>Balance -</font> <font color=#aca6a6>"
                                                + Balance
                                                + "</font>";
                                        AlertDialog.balance.setText(Html.fromHtml(string));

                                        string = "<font color=#1b96bf>Monthly Recharge - </font> <font color=#aca6a6>"
                                                + MonthlyRecharge
                                                + "</font>";
                                        AlertDialog.recharge.setText(Html.fromHtml(string));

                                        string = "<font color=#1b96bf>Monthly Status -  </font> <font color=#aca6a6>"
                                                + status
                                                + "</font>";
                                        AlertDialog.status.setText(Html.fromHtml(string));

                                        string = "<font color=#1b96bf>Recharge Date - </font> <font color=#aca6a6>"
                                                + NextRechargeDate
                                                + "</font>";
                                        AlertDialog.date.setText(Html.fromHtml(string));

                                        string = "<font color=#1b96bf>Plan -  </font> <font color=#aca6a6>"
                                                + planName
                                                + "</font>";
                                        AlertDialog.plan.setText(Html.fromHtml(string));

                                        // The listener is set again for every record, and each one
                                        // only dismisses the shared dialog.
                                        AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                } else if (res.equals("Fail")) {
                                    ShowSnackbar(message);
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key throws here and skips the remaining updates; the
                            // loader was already cancelled at the top of onResponse.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or server error only the loader is cancelled, and no
                        // message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Loads every operator row whose service name column equals 'DTH' into operator_list as maps
     * with four keys.
     */
    private void getOperator() {
        operator_list.clear();

        String selectQuery = " SELECT * FROM operator WHERE "
                + DB.Table.Name.serviceName.toString() + " = 'DTH'";

        Cursor cursor = database.findCursor(selectQuery, null);

        // moveToNext places the cursor on the first row; the loop then runs getCount times and
        // advances after each row, so N rows give N maps.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                hashMap.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                hashMap.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                hashMap.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));

                operator_list.add(hashMap);
                cursor.moveToNext();
            }
        }
        // The cursor is closed once every row has been read.
        cursor.close();

        // With no DTH rows the spinner keeps no adapter and a "Data not found." message is shown
        // instead.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo() {
        operator_adapter adapter_location = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter_location);
    }

    /**
     * Same envelope and header as customer_info, plus the amount and deviceId fields.
     */
    private void submit() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject_1 = new JSONObject();

        try {
            jsonObject_1.put("userId", userId);
            jsonObject_1.put("operator", operatorId);
            jsonObject_1.put("mobileNumber", mobileNumber);
            jsonObject_1.put("amount", amountValue);
            jsonObject_1.put("deviceId", deviceId);
            jsonObject_1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject_1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");

                                final String res = jsonObject.getString("response");
                                final String message = jsonObject.getString("Message");

                                // On success both balances are written with commit, which saves
                                // synchronously, before the dashboard labels are updated.
                                if (res.equals("Success")) {
                                    preferences.edit()
                                            .putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance").toString())
                                            .commit();

                                    // The balances must parse as floats; they are shown with two
                                    // decimals, for example "1234.5" becomes "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    // Any exception from showing the snackbar is ignored, so the
                                    // navigation below still runs.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }

                                    // getContext is null once the fragment is detached, and then
                                    // navigation is skipped; otherwise the retailer dashboard
                                    // fragment is loaded and the back stack is cleared.
                                    if (getContext() != null) {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard) getContext()).clearBackstack();
                                    }

                                } else if (res.equals("Fail")) {
                                    // A failed recharge shows the server message and keeps the
                                    // user on this screen.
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
                    public void onError(ANError anError) {
                        // Unlike customer_info, an error here also tells the user that the server
                        // could not be reached.
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
