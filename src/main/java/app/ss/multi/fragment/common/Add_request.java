/*
 * Shows a form for a payment request and sends it to the server. It lists banks from a JSON array
 * saved in shared preferences, tracks the chosen bank, and checks that the reference, amount and
 * remark fields are filled. If the device is online, add_request posts the data in a "Multi"
 * wrapper. On success it saves and shows the balances the server returns, then loads a new
 * frag_sendpayment_request in the Dashboard. Field values are copied into instance fields on
 * submit, and add_request reads them from there, so those fields must be set before it runs.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_request extends Fragment {
    View rootView;
    List<banks> bankList;
    ArrayAdapter bankAdapter;
    Spinner bankSpinner;
    EditText refNoField, amountField, remarkField;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey, userType;
    /**
     * bankId and bankName are only scratch values while the list is parsed; selectedBankId is the
     * value sent to the server and stays null until the spinner reports a selection.
     */
    String bankId, bankName,selectedBankId;
    /**
     * Filled from the text fields on each submit and read later by add_request, so they hold the
     * last submitted values.
     */
    String referenceId, amount, message;
    Dashboard dashboard;
    RelativeLayout rootLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_payment_request, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF","fonts/open-sans.regular.ttf");
        bankSpinner = rootView.findViewById(R.id.bank);
        refNoField = rootView.findViewById(R.id.ref_no);
        amountField = rootView.findViewById(R.id.amount);
        remarkField = rootView.findViewById(R.id.remark);
        submitButton = rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = rootView.findViewById(R.id.rl);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add Request");
        dashboard.heading.setTextSize(16f);
        // Keys that are missing come back as null; authKey is sent as the request header.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType =  preferences.getString("userType",null);
        try {
            // A missing "bank_array" key falls back to "[]", which gives an empty list and an
            // empty spinner.
            JSONArray array = new JSONArray(preferences.getString("bank_array", "[]"));
            // The list is kept on the fragment instance, so a later onCreateView on the same
            // instance clears it rather than adding the banks a second time.
            if (bankList == null) {
                bankList = new ArrayList<>();
            } else {
                bankList.clear();
            }

            for (int i = 0; i < array.length(); i++) {
                // Each entry must have both "bankId" and "bankName"; if one is missing, a
                // JSONException jumps to the catch below before the adapter is attached.
                bankId = array.getJSONObject(i).getString("bankId");
                bankName = array.getJSONObject(i).getString("bankName");
                bankList.add(new banks(bankId, bankName));
            }
            // ArrayAdapter labels each row with toString(), which banks overrides to return the
            // bank name.
            bankAdapter = new ArrayAdapter<banks>(getContext(), R.layout.outer_spinner, bankList);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bankSpinner.setAdapter(bankAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // The item at the chosen position is the banks object that was added from the
                // parsed array, so its id matches the server's bankId.
                banks banks=(banks)adapterView.getItemAtPosition(i);
                selectedBankId=banks.bankId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                referenceId = refNoField.getText().toString();
                amount = amountField.getText().toString();
                message = remarkField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Fields are checked in order (reference, then amount, then remarks), and only the
                // first empty one is reported. A field of spaces passes, because only the length
                // is checked.
                if (referenceId.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");
                }
                else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                }
                else if (message.length() == 0) {
                    ShowSnackbar("Please enter remarks.");
                } else {
                    // The loader is shown only when a request will actually be sent; the response
                    // and error callbacks close it.
                    Boolean check = Utils.isNetworkConnectedAvail(getContext());
                    if (check) {
                        loader.show();
                        add_request();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Pairs a server bank id with its display name; toString supplies the text the spinner shows.
     */
    class banks {
        String bankId, bankName;
        public banks(String bankId,String bankName) {
            this.bankId=bankId;
            this.bankName=bankName;
        }

        @Override
        public String toString() {
            return bankName;
        }
    }
    private void ShowSnackbar(String message) {
        // The snackbar starts with empty text. Its own text view is hidden, and the custom layout
        // is added at index 0, so only the custom message shows.
        final Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackBarView.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView icon = snackView.findViewById(R.id.image);
        TextView text = snackView.findViewById(R.id.tv);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        snackBarView.setPadding(10,0,0,0);
        snackBarView.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * Builds {"Multi":{userId, bankId, referenceId, amount, message, requestFor, tokenNumber}},
     * where requestFor comes from the static frag_sendpayment_request.request_for. With org.json,
     * putting a null value removes the key, so a null selectedBankId or userId is left out of the
     * body rather than sent as null.
     */
    private void add_request() {
        JSONObject mainObj = new JSONObject();
        JSONObject Obj = new JSONObject();
        try {
            Obj.put("userId", userId);
            Obj.put("bankId", selectedBankId);
            Obj.put("referenceId", referenceId);
            Obj.put("amount", amount);
            Obj.put("message", message);
            Obj.put("requestFor", frag_sendpayment_request.request_for);
            Obj.put("tokenNumber", tokenNumber);
            mainObj.put("Multi", Obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parts are joined as http + server + "/" + folder + "/" + endpoint, all taken from
        // string resources.
        String url = getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddPaymentRequest);
        AndroidNetworking.post(url)
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without "Multi", or with a status other than "Success" or
                            // "Fail", only closes the loader.
                            if (response.has("Multi")) {
                                JSONObject mainObj = new JSONObject(response.toString());
                                JSONObject Obj = mainObj.getJSONObject("Multi");
                                String status = Obj.getString("response");
                                if (status.equals("Success")) {
                                    String Message = Obj.getString("Message");
                                    // Both balances are stored with commit(), which writes them
                                    // before the Dashboard labels are updated.
                                    preferences.edit().putString("currentBalance",Obj.getString("currentBalance").toString())
                                            .putString("utilityBalance",Obj.getString("utilityBalance").toString()).commit();
                                    // Shown with two decimals: for example, a currentBalance of
                                    // "1234.5" is parsed to 1234.5f and shown as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(Obj.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(Obj.getString("utilityBalance").toString())));
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }
                                    // On success the form is replaced by a new
                                    // frag_sendpayment_request, so the entered values are not
                                    // kept. Once the user has left the form there is no context,
                                    // and the screen the user went to stays.
                                    Fragment fragment = new frag_sendpayment_request();
                                    if (getContext() != null) {
                                        ((Dashboard) getContext()).load_fragment(fragment);
                                    }
                                }
                                else if (status.equals("Fail")) {
                                    String Message = Obj.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, when getView() returns the inflated root, so the font change
        // reaches every child view.
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }
}
