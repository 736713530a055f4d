/*
 * Builds a payment request form that fills a bank spinner and an account spinner from JSON lists
 * cached in the "Mypreference" shared preferences. Choosing a bank rebuilds the account spinner
 * from only that bank's accounts. The submit button checks that the three text fields are filled
 * and the network is up, then request() posts the form under a "Multi" object. The two spinner
 * listeners write selectedBankId and selectedAccountId, and request() reads them at send time.
 * Every user message goes through ShowSnackbar.
 */
package app.ss.multi.fragment.common;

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

/**
 * The fields are shared by onCreateView, its listeners and request(). bankId, bankName,
 * accountBankId, accountId and accountNumber are scratch values that each loop pass overwrites, so
 * afterwards they hold only the last parsed entry.
 */
public class new_paymentrequest extends Fragment {
    View rootView;
    /**
     * Backs bankAdapter, so the spinner shows whatever this list holds.
     */
    List<banks> banks;
    /**
     * Rebuilt on every bank selection and read by the account spinner.
     */
    List<accounts> accounts;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey, userType;
    ArrayAdapter bankAdapter, accountAdapter;
    Spinner bankSpinner, accountSpinner;
    String bankId, bankName, selectedBankId;
    String accountBankId, accountId, accountNumber, selectedAccountId;
    /**
     * Parallel lists where one index describes one account, so all three must grow and shrink
     * together.
     */
    List<String> accountBankIds, accountIds, accountNumbers;
    CustomLoader loader;
    String referenceId, amount, remark;
    EditText refNoEdit, amountEdit, remarkEdit;
    Button submitButton;
    RelativeLayout snackbarLayout;
    Dashboard dashboard;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() here returns the inflated form and the fonts reach
        // its child views.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_payment_request, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        bankSpinner = rootView.findViewById(R.id.bank);
        accountSpinner = rootView.findViewById(R.id.acc);
        refNoEdit = rootView.findViewById(R.id.ref_no);
        amountEdit = rootView.findViewById(R.id.amount);
        remarkEdit = rootView.findViewById(R.id.remark);
        submitButton = rootView.findViewById(R.id.submit);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarLayout = rootView.findViewById(R.id.rl);
        // The cast needs the fragment to be hosted by Dashboard, or it throws ClassCastException.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);

        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);

        // A missing key gives null, and JSONObject.put with a null value drops that key from the
        // request body.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);

        try {
            // The "[]" default gives empty lists and an empty spinner when nothing is cached. An
            // entry without "bankId" or "bankName" throws JSONException, which skips everything
            // after it in this block, including the adapter setup.
            JSONArray bankArray = new JSONArray(preferences.getString("bank_array", "[]"));

            // The list is reused when onCreateView runs again on the same instance, and clearing
            // it first keeps entries from doubling.
            if (banks == null) {
                banks = new ArrayList<>();
            } else {
                banks.clear();
            }

            for (int i = 0; i < bankArray.length(); i++) {
                bankId = bankArray.getJSONObject(i).getString("bankId");
                bankName = bankArray.getJSONObject(i).getString("bankName");
                banks.add(new banks(bankId, bankName));
            }

            JSONArray accountArray = new JSONArray(preferences.getString("acc_array", "[]"));

            // The three lists are created together, so when the first is null the others are too.
            if ((accountBankIds == null) && (accountIds == null) && (accountNumbers == null)) {
                accountBankIds = new ArrayList<>();
                accountIds = new ArrayList<>();
                accountNumbers = new ArrayList<>();
            } else {
                accountBankIds.clear();
                accountIds.clear();
                accountNumbers.clear();
            }

            for (int i = 0; i < accountArray.length(); i++) {
                accountBankId = accountArray.getJSONObject(i).getString("bankId");
                accountNumber = accountArray.getJSONObject(i).getString("accountNumber");
                accountId = accountArray.getJSONObject(i).getString("accountId");
                accountBankIds.add(accountBankId);
                accountIds.add(accountId);
                accountNumbers.add(accountNumber);
            }

            // The spinner labels each row with banks.toString(), which is the bank name.
            bankAdapter = new ArrayAdapter<banks>(getContext(), R.layout.outer_spinner, banks);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bankSpinner.setAdapter(bankAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner also reports its first selection once an adapter with items is set, so
                // the first bank's accounts load without a tap.
                banks bank = (banks) adapterView.getItemAtPosition(i);
                selectedBankId = bank.bankId;
                // The account of the bank chosen before does not go with this one.
                selectedAccountId = null;

                if (accounts == null) {
                    accounts = new ArrayList<>();
                } else {
                    accounts.clear();
                }

                // collect the accounts that belong to the selected bank
                for (int j = 0; j < accountBankIds.size(); j++) {
                    // For example, with accountBankIds ["1","2","1"] and bank "1" selected,
                    // indexes 0 and 2 go into accounts.
                    if ((accountBankIds.get(j)).contentEquals(bank.bankId)) {
                        String accountId = accountIds.get(j);
                        String accountNumber = accountNumbers.get(j);
                        accounts.add(new accounts(accountId, accountNumber));
                    }
                }

                // A new adapter is built over the refilled list, and setAdapter below puts the
                // spinner back at its first row.
                accountAdapter = new ArrayAdapter<accounts>(getContext(), R.layout.support_simple_spinner_dropdown_item, accounts);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                accountAdapter.notifyDataSetChanged();
                // If the list has items, setting the adapter makes the account listener fire for
                // position 0, which fills selectedAccountId again after it was cleared above. If
                // the bank has no accounts, it stays null and "accountId" is left out of the
                // request.
                accountSpinner.setAdapter(accountAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                accounts account = (accounts) adapterView.getItemAtPosition(i);
                // The selected object comes from the accounts list, so its id matches the visible
                // account number.
                selectedAccountId = account.accountId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are stored in fields because request() reads them from there rather
                // than taking parameters.
                referenceId = refNoEdit.getText().toString();
                amount = amountEdit.getText().toString();
                remark = remarkEdit.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // The fields are checked in order and only the first empty one is reported. The
                // amount is checked only for length and is sent as the typed string.
                if (referenceId.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (remark.length() == 0) {
                    ShowSnackbar("Please enter remarks.");
                } else {
                    // The loader shown here is closed by the network callbacks, not on this path.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        request();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Sends {"Multi": {userId, bankId, accountId, referenceId, amount, message, requestFor,
     * tokenNumber}}. requestFor is read from frag_sendpayment_request's static field at the moment
     * of sending.
     */
    private void request() {
        JSONObject requestBody = new JSONObject();
        JSONObject multiBody = new JSONObject();

        try {
            multiBody.put("userId", userId);
            multiBody.put("bankId", selectedBankId);
            multiBody.put("accountId", selectedAccountId);
            multiBody.put("referenceId", referenceId);
            multiBody.put("amount", amount);
            multiBody.put("message", remark);
            multiBody.put("requestFor", frag_sendpayment_request.request_for);
            multiBody.put("tokenNumber", tokenNumber);

            requestBody.put("Multi", multiBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the string resources http + server + "/" + folder + "/" +
        // AddPaymentRequestToAdmin.
        String reqUrl = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddPaymentRequestToAdmin);

        // The stored authKey travels in an "Authentication" header, beside the tokenNumber in the
        // body.
        AndroidNetworking.post(reqUrl)
                .addJSONObjectBody(requestBody)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // On a network or HTTP error only the loader is closed, and no message is
                    // shown.
                    @Override
                    public void onError(ANError anError) {
                        //response is error
                        loader.cancel();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        //response is success
                        try {
                            if (response.has("Multi")) {
                                String status;
                                // The status is read from "response" inside "Multi" and compared
                                // case-sensitively with "Success" and "Fail".
                                JSONObject innerObj = new JSONObject(response.toString()).getJSONObject("Multi");
                                status = innerObj.getString("response");
                                if (status.equals("Success")) {

                                    // The server text comes from the capitalised key "Message" and
                                    // is shown as it is.
                                    String message = innerObj.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }

                                    // getContext() is null once the fragment is detached, and the
                                    // check keeps the Dashboard cast off that case.
                                    if (getContext() != null) {
                                        ((Dashboard) getContext()).load_fragment(new frag_sendpayment_request());
                                    }
                                    // On success the form is replaced by frag_sendpayment_request,
                                    // while the user is still on it, before the loader closes.
                                    loader.cancel();

                                } else if (status.equals("Fail")) {

                                    // On "Fail" the form stays open with its entries, so the user
                                    // can correct them and submit again.
                                    String message = innerObj.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                    loader.cancel();

                                }
                            }

                        } catch (JSONException e) {

                        }
                    }
                });
    }

    /**
     * Hides the snackbar's stock text and inserts the inflated snackbar_custom view at index 0 of
     * the snackbar's layout, showing the message centred in white. The snackbar is anchored to
     * snackbarLayout, so it needs the fragment's view to exist.
     */
    private void ShowSnackbar(String data) {
        Snackbar snackbar = Snackbar.make(snackbarLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textview = layout.findViewById(R.id.snackbar_text);
        textview.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(data);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        // Only a 10-pixel left padding is set, and the other sides are zeroed.
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Holds one cached bank entry. toString() returns the name, which ArrayAdapter shows as the
     * row text.
     */
    class banks {
        String bankId, bankName;

        public banks(String bankId, String bankName) {
            this.bankId = bankId;
            this.bankName = bankName;
        }

        @Override
        public String toString() {
            return this.bankName;
        }
    }

    /**
     * Holds one account of the selected bank. toString() returns the account number for the
     * spinner row, while accountId is what gets sent.
     */
    class accounts {
        String accountId, accountNumber;

        public accounts(String accountId, String accountNumber) {
            this.accountId = accountId;
            this.accountNumber = accountNumber;
        }

        @Override
        public String toString() {
            return this.accountNumber;
        }
    }
}
