package app.ss.multi.fragment.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class addmoney extends Fragment {
    String userId, tokenNumber, authToken;
    SharedPreferences preferences;
    EditText amountField;
    View rootView;
    RelativeLayout containerLayout, button500Layout, button1000Layout, button1500Layout;
    Button submitButton;
    CustomLoader loader;
    /**
     * Request code given to startActivityForResult for the UPI chooser; the payment app's result
     * comes back under this code.
     */
    public static int UPI_PAYMENT_REQUEST_CODE = 1;
    /**
     * Static, so it keeps the last submitted amount after the fragment is gone.
     */
    public static String get_amount;
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Dashboard dashboard;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_money, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        containerLayout = rootView.findViewById(R.id.rl);
        button500Layout = rootView.findViewById(R.id.rl1);
        button1000Layout = rootView.findViewById(R.id.rl2);
        button1500Layout = rootView.findViewById(R.id.rl3);
        submitButton = rootView.findViewById(R.id.submit);
        amountField = rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add Money");
        dashboard.heading.setTextSize(16f);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authToken = preferences.getString("authoKey", null);
        // Each preset replaces the field text and puts the cursor at its end; for "1500" the
        // cursor goes to index 4.
        button500Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText("500");
                amountField.setSelection(amountField.getText().length());
            }
        });
        button1000Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText("1000");
                amountField.setSelection(amountField.getText().length());
            }
        });
        button1500Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText("1500");
                amountField.setSelection(amountField.getText().length());
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // Any non-empty text is accepted. The amount is sent as typed and used unchanged
                // in the UPI link.
                get_amount = amountField.getText().toString();
                if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    Boolean check = Utils.isNetworkConnectedAvail(getContext());
                    if (check) {
                        loader.show();
                        getToken(get_amount);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }

    private void ShowSnackbar(String message) {
        // Anchored to the Dashboard's cl view rather than this fragment's layout, so the message
        // still uses the activity's view while this form is on screen.
        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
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
     * The request body is {"Multi":{userId, amount, tokenNumber}}, sent with the "Authentication"
     * header. The server's OrderId becomes the transaction reference in the payment link.
     */
    private void getToken(String amount) {
        JSONObject mainObj = new JSONObject();
        JSONObject Obj = new JSONObject();
        try {
            Obj.put("userId", userId);
            Obj.put("amount", amount);
            Obj.put("tokenNumber", tokenNumber);
            mainObj.put("Multi", Obj);
            Log.d("kok---", "==" + mainObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GenerateUpiToken);
        Log.d("kok---", "==" + url);
        AndroidNetworking.post(url)
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", authToken)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        Log.d("kok---", "==" + error);
                        loader.cancel();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok---", "==" + response);
                        // Closed for every reply, whatever it holds.
                        loader.cancel();
                        try {
                            // A reply without "Multi", or with a status that is neither "Success"
                            // nor "Fail", only closes the loader.
                            if (response.has("Multi")) {
                                JSONObject mainObj = new JSONObject(response.toString());
                                JSONObject Obj = mainObj.getJSONObject("Multi");
                                String status = Obj.getString("response");
                                if (status.contentEquals("Success")) {
                                    String OrderId = Obj.getString("OrderId");
                                    // The OrderId is written with commit() before the payment app
                                    // opens, so it is already saved under "oid" when the result
                                    // returns.
                                    preferences.edit().putString("oid", OrderId).commit();
                                    loader.cancel();
                                    // The amount is the one passed to getToken, captured by this
                                    // callback, not a fresh read of the field.
                                    String upiUrl = getUPIString("merchant.example@upi", "Example Store", amount, "INR", OrderId);
                                    Log.d("kok---", upiUrl);
                                    Intent upiPayIntent = new Intent();
                                    upiPayIntent.setAction(Intent.ACTION_VIEW);
                                    upiPayIntent.setData(Uri.parse(upiUrl));
                                    Intent chooser = Intent.createChooser(upiPayIntent, "Add Money with...");
                                    startActivityForResult(chooser, UPI_PAYMENT_REQUEST_CODE, null);
                                } else if (status.contentEquals("Fail")) {
                                    loader.cancel();
                                    // On "Fail" the server's Message is shown and the amount stays
                                    // in the field.
                                    String Message = Obj.getString("Message");
                                    ShowSnackbar(Message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // Builds a UPI payment deep link; spaces are encoded as '+'
    private String getUPIString(String payeeAddress, String payeeName, String amount, String currencyUnit,String OrderId) {
        // Parameters are added in the order pa, pn, tr, am, cu. For example, name "A B", OrderId
        // "X1", amount "500" and currency "INR" give …&pn=A+B&tr=X1&am=500&cu=INR.
        return ("upi://pay?pa=" + payeeAddress + "&pn=" + payeeName + "&tr="+OrderId+"&am=" + amount + "&cu=" + currencyUnit).replace(" ", "+");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so getView() is the inflated root and its children get the
        // font change.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
}
