/*
 * Pays an electricity bill in two server calls: the user picks an operator, looks up the bill for
 * a consumer number, and then posts a payment. Operators come from the local database into a
 * spinner. A successful lookup fills the static views of AlertDialog and shows it, and its OK
 * button copies the due amount into the amount box. Payment is only sent while referenceId is
 * non-null, which only a successful lookup sets and which both a new lookup and an operator change
 * reset. A successful payment stores the new balances in preferences, shows them on the dashboard,
 * and loads the retailer dashboard fragment.
 */
package app.ss.multi.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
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

import app.ss.multi.Activity.Dashboard;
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

public class electricity extends Fragment {
    View rootView;
    SharedPreferences preferences;
    Spinner operatorSpinner;
    /**
     * Filled at different moments: userId, tokenNumber and authKey from preferences in
     * onCreateView, operatorId by the spinner listener, mobileNumber on lookup and submit,
     * customerName, dueDate, dueAmount and referenceId by a successful lookup, and amount on
     * submit.
     */
    String userId,tokenNumber,authKey,mobileNumber,operatorId,amount,dueAmount,referenceId,outletId;
    String dueDate,customerName;
    DB database;
    /**
     * Static, so one list is shared by every instance; getOperator clears and refills it, and the
     * spinner listener indexes it by position, which lines up because the adapter is built from
     * this same list.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String, String>>();
    Dashboard dashboard;
    EditText consumerNumberInput,amountInput;
    Button submitButton;
    CustomLoader loader;
    /**
     * Created once per view in onCreateView; its widgets live in static fields of AlertDialog, so
     * they belong to the most recently constructed dialog.
     */
    private AlertDialog dialog;
    RelativeLayout contentLayout,billDetailsLayout;
    String deviceId;

    /**
     * Reuses the stock snackbar but hides its own text and inserts the snackbar_custom layout at
     * index 0 with the message centred in white; it is anchored on contentLayout, so it needs
     * onCreateView to have run.
     */
    private void ShowSnackbar(String msg)
    {
        Snackbar snackbar = Snackbar.make(contentLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView text = layout.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);


        TextView textView = snackView.findViewById(R.id.tv);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);

        snackbar.show();
    }


    /**
     * Sends the selected operator and the consumer number (kept in mobileNumber) with userId and
     * tokenNumber, wrapped in a "Multi" object, and authKey as the Authentication header; callers
     * show the loader first and the callbacks cancel it.
     */
    private void getBill_details()
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("userId",userId);
            postObject.put("operator",operatorId);
            postObject.put("mobileNumber",mobileNumber);
            postObject.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", postObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint URL is the http, server, folder and BillDetails string resources joined
        // with slashes; submit builds its URL the same way with BillPayment.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.BillDetails))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");
                                String res = jsonObject.getString("response");
                                String msg = jsonObject.getString("Message");
                                // Only "Success" and "Fail" are acted on; any other response value
                                // changes nothing here.
                                if (res.equals("Success"))
                                {
                                    // referenceId is read last, so if any of these four keys is
                                    // missing getString throws, the outer catch swallows it,
                                    // referenceId keeps the null set by the lookup click, and
                                    // payment stays blocked.
                                    customerName = jsonObject.getString("Customername");
                                    dueDate = jsonObject.getString("Duedate");
                                    dueAmount = jsonObject.getString("Dueamount");
                                    referenceId = jsonObject.getString("Reference_id");

                                    // Html.fromHtml renders the font tags, giving a blue label and
                                    // a grey value, e.g. "Due Date - " in blue followed by the due
                                    // date in grey.
                                    String customerLabel = "<font color=#1b96bf>Customer Name -  </font> <font color=#aca6a6>"+customerName+"</font>";
                                    AlertDialog.name.setText(Html.fromHtml(customerLabel));

                                    String dateLabel = "<font color=#1b96bf>Due Date - </font> <font color=#aca6a6>"+dueDate+"</font>";
                                    AlertDialog.date.setText(Html.fromHtml(dateLabel));

                                    String amountLabel = "<font color=#1b96bf>Amount -  </font> <font color=#aca6a6>"+dueAmount+"</font>";
                                    AlertDialog.amount.setText(Html.fromHtml(amountLabel));

                                    // The loader is dismissed before the dialog is shown so the
                                    // two do not overlap.
                                    loader.cancel();
                                    dialog.show();
                                }
                                else if (res.equals("Fail"))
                                {
                                    // The loader is cancelled before the snackbar so that an
                                    // exception from showing the message, which is ignored, cannot
                                    // leave it on screen.
                                    try {
                                        loader.cancel();
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                }

                            }
                        }
                        catch (JSONException e)
                        {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Failed requests only hide the loader here; no message is shown, unlike
                        // in submit.
                        loader.cancel();
                    }
                });
    }

    /**
     * Rebuilds operator_list from operator table rows whose service name is ELECTRICITY, each row
     * becoming a map with operatorId, operatorName and imgUrl keys, then binds the spinner or
     * reports "Data not found." when no row matched.
     */
    private void getOperator()
    {
        operator_list.clear();
        String query = " SELECT * FROM operator WHERE "+ DB.Table.Name.serviceName +" = 'ELECTRICITY'";
        Cursor cursor = database.findCursor(query,null);
        if (cursor!=null)
        {
            // The first moveToNext puts the cursor on row 0; the loop then reads getCount rows,
            // advancing after each, so with 3 rows it reads rows 0, 1 and 2 and the last advance
            // moves past the end.
            if (cursor.moveToNext())
            {
                for (int i=0; i<cursor.getCount();i++)
                {
                    HashMap<String,String> data = new HashMap<>();
                    data.put("operatorId",cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                    data.put("operatorName",cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                    data.put("imgUrl",cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                    operator_list.add(data);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();

        if (operator_list.size()>0)
        {
            setSpinnerInfo();
        }
        else {
            ShowSnackbar("Data not found.");
        }

    }

    private void setSpinnerInfo()
    {
        operator_adapter adapter = new operator_adapter(getContext(),operator_list);
        operatorSpinner.setAdapter(adapter);
    }

    /**
     * Sends the payment: the operator, consumer number, amount as typed, the referenceId from the
     * last successful lookup, the device id and tokenNumber, with the same wrapper and header as
     * the lookup.
     */
    private void submit()
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("userId",userId);
            postObject.put("operator",operatorId);
            postObject.put("mobileNumber",mobileNumber);
            postObject.put("amount",amount);
            postObject.put("referenceId",referenceId);
            postObject.put("deviceId",deviceId);
            postObject.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", postObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.BillPayment))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before any parsing, so every response hides the loader
                        // whatever its content.
                        loader.cancel();
                        try {
                            if (response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");
                                String res = jsonObject.getString("response");
                                String msg = jsonObject.getString("Message");
                                if (res.equals("Success"))
                                {
                                    // commit writes both balances synchronously as strings under
                                    // currentBalance and utilityBalance before the dashboard text
                                    // is updated.
                                    preferences.edit().putString("currentBalance",jsonObject.getString("currentBalance").toString()).putString("utilityBalance",jsonObject.getString("utilityBalance").toString()).commit();
                                    // Balances are shown with two decimals, e.g. "1234.5" becomes
                                    // "1234.50".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    try
                                    {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                    // The response can arrive after the fragment is detached, when
                                    // getContext returns null; navigation is only attempted while
                                    // it is attached.
                                    if (getContext() != null) {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard) getContext()).clearBackstack();
                                    }
                                }
                                else if (res.equals("Fail"))
                                {
                                    try {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or HTTP failures hide the loader and show a fixed message;
                        // errors from showing it are ignored.
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });
    }

    //Bill details dialog
    public static class AlertDialog extends Dialog
    {
        /**
         * These fields are static, so every new instance rebinds them to its own views;
         * getBill_details and the listeners in onCreateView reach the dialog's widgets through
         * them.
         */
        public static Button ok,cancel;
        public static TextView name,date,amount;
        public static RelativeLayout close;
        /**
         * Inflates dialog_bill_detail and binds the buttons, text views and close area right away,
         * so they can be used as soon as the constructor returns.
         */
        public AlertDialog(Context context,int theme) {
            super(context,theme);
            this.setContentView(R.layout.dialog_bill_detail);
            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            name = findViewById(R.id.name);
            date = findViewById(R.id.date);
            amount = findViewById(R.id.amount);
            close = findViewById(R.id.close_btn);
        }

    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied here because getView returns the inflated tree only after onCreateView has
        // finished.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_electricity, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/open-sans.regular.ttf");

        // Built before the listeners below, which attach to its static buttons.
        dialog = new AlertDialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar);

        operatorSpinner = rootView.findViewById(R.id.operator);
        contentLayout = rootView.findViewById(R.id.rl);
        billDetailsLayout = rootView.findViewById(R.id.bill_details);
        submitButton = rootView.findViewById(R.id.submit);
        consumerNumberInput = rootView.findViewById(R.id.consmer_no);
        amountInput = rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        database = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Electricity Bill");
        dashboard.heading.setTextSize(16.0f);
        // All session values come from the private "Mypreference" file; the auth key is stored
        // under "authoKey".
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        outletId = preferences.getString("outletId",null);
        // An outletId of "0" loads the otp_outletid fragment with _from set to "electricity"; the
        // rest of this method still runs afterwards.
        if (outletId.contentEquals("0"))
        {
            Bundle bundle = new Bundle();
            bundle.putString("_from","electricity");
            Fragment fragment = new otp_outletid();
            fragment.setArguments(bundle);
            ((Dashboard)getActivity()).load_fragment(fragment);

        }

        // The list is filled before the selection listener is attached, so positions passed to it
        // index the loaded operators.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes operator_list, whose order matches the adapter built from
                // it.
                operatorId = operator_list.get(position).get("operatorId");
                // A bill looked up for another operator is not paid under this one.
                referenceId = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        billDetailsLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideSoftKeyboard(getActivity());
                    // The consumer number is kept in mobileNumber and is sent under that key in
                    // both requests.
                    mobileNumber = consumerNumberInput.getText().toString();
                    // A new lookup drops the reference of the bill looked up before.
                    referenceId = null;

                    if (mobileNumber.length()==0)
                    {
                        ShowSnackbar("Please enter your consumer number.");
                    }
                    else
                    {
                        // The loader is shown only when a request is actually started; its
                        // callbacks are what cancel it.
                        if (Utils.isNetworkConnectedAvail(getContext()))
                        {
                            loader.show();
                            getBill_details();
                        }
                        else
                            ShowSnackbar("No Internet Connection.");
                    }

                }
            }
        );

        dialog.ok.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills the amount box with the due amount from the last successful lookup;
                    // the field stays editable and submit sends whatever it holds.
                    amountInput.setText(dueAmount);
                    dialog.dismiss();
                }
            }
        );

        // Cancel and the close area both just dismiss the dialog, leaving the amount box as it
        // was.
        dialog.cancel.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
        );

        dialog.close.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
        );

        submitButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a successful bill lookup sets referenceId, so payment stays blocked
                    // until one has succeeded for the consumer number now typed.
                    if (referenceId!=null && consumerNumberInput.getText().toString().equals(mobileNumber))
                    {
                        // The text typed is the same as mobileNumber here, since the check above
                        // required them to be equal.
                        Utils.hideSoftKeyboard(getActivity());
                        mobileNumber = consumerNumberInput.getText().toString();
                        amount = amountInput.getText().toString();

                        // Amount is only checked for being non-empty; its text is sent as typed,
                        // with no numeric check.
                        if (mobileNumber.length()==0)
                        {
                            ShowSnackbar("Please enter your consumer number.");
                        }
                        else if (amount.length()==0)
                        {
                            ShowSnackbar("Please enter some amount.");
                        }
                        else if (Utils.isNetworkConnectedAvail(getContext()))
                        {
                            loader.show();
                            submit();
                        }
                        else
                        {
                            ShowSnackbar("No Internet Connection.");
                        }
                    }
                    else
                    {
                        // Shown both when no lookup has succeeded and when the consumer number was
                        // changed after the lookup.
                        ShowSnackbar("Please view bill details.");
                    }

                }
            }
        );


        return rootView;
    }
}
