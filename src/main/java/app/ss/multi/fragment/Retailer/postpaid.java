/*
 * Pays a postpaid mobile bill through the server. onCreateView sets the Dashboard heading, loads
 * the session values and calls getOperator, which fills the spinner with the POST-PAID operators
 * from the local DB; picking an item sets operatorId. The submit button validates the number and
 * amount, checks the network, shows the loader and calls submit. On success, submit stores and
 * displays the new balances, then returns the Dashboard to the retailer home with a cleared back
 * stack.
 */
package app.ss.multi.fragment.Retailer;

import android.content.SharedPreferences;
import android.database.Cursor;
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

public class postpaid extends Fragment {
    View rootView;
    String userId;
    String tokenNumber;
    String authKey;
    String amount;
    String deviceId;
    String operatorId;
    /**
     * Static, so every postpaid instance shares one list, which getOperator clears and refills.
     * The spinner adapter and the selection listener both index into it, so spinner position i
     * matches entry i.
     */
    public static ArrayList<HashMap<String,String>> operator_list = new ArrayList<>();
    CustomLoader loader;
    RelativeLayout snackbarAnchor;
    Spinner operatorSpinner;
    Button submitButton;
    EditText numberField;
    DB database;
    String mobileNumber;
    EditText amountField;
    Dashboard dashboard;
    SharedPreferences preferences;

    /**
     * Shows msg in a long Snackbar on the root RelativeLayout, with the default text hidden and
     * the centred white text of snackbar_custom inserted in its place.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(snackbarAnchor, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding( 10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    public postpaid() {
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_postpaid,container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        operatorSpinner =rootView.findViewById(R.id.operator);
        snackbarAnchor = rootView.findViewById(R.id.rl);
        submitButton = rootView.findViewById(R.id.submit);
        numberField = rootView.findViewById(R.id.number);
        amountField = rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        database = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The host is cast to Dashboard; its heading, balance and ubalance views are updated
        // directly from this fragment.
        dashboard = ((Dashboard)getActivity());
        dashboard.heading.setText("Postpaid Recharge");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        // Null defaults mean a missing preference is dropped from the request body, because
        // JSONObject.put removes keys whose value is null.
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // Runs after snackbarAnchor is bound, because an empty operator list shows a snackbar
        // anchored on it.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i reads straight from operator_list because the adapter was built from
                // that same list. operatorId stays null until a selection event arrives.
                operatorId = operator_list.get(i).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = numberField.getText().toString();
                amount = amountField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // The checks stop at the first failure: empty number, fewer than 10 characters,
                // then empty amount. For example, "98765" gets the 10-digit message. A number
                // longer than 10 characters and any non-empty amount both pass.
                if(mobileNumber.length() == 0){
                    ShowSnackbar("Please enter your mobile number.");
                }else if(mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }else if(amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                }else{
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
     * Collects the operator rows whose serviceName column equals 'POST-PAID' as maps of
     * operatorId, operatorName and imgUrl. If any matched, the spinner gets a new adapter;
     * otherwise "Data not found." is shown and the spinner keeps no adapter.
     */
    private void getOperator(){
        String query;
        operator_list.clear();
        query = " SELECT * FROM operator WHERE "+ DB.Table.Name.serviceName
                .toString()+ " = 'POST-PAID'";
        Cursor cur= database.findCursor(query,null);
        // The first moveToNext puts the cursor on row 0. The loop then reads getCount rows and
        // advances after each, so 3 matching rows give 3 maps in query order.
        if(cur!=null && cur.moveToNext()){
            for(int i=0;i<cur.getCount();i++){
                HashMap<String,String> map = new HashMap<String,String>();
                map.put("operatorId",cur.getString(cur.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName",cur.getString(cur.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl",cur.getString(cur.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(map);
                cur.moveToNext();
            }
        }
        cur.close();
        if(operator_list.size()>0)
        {
            setSpinnerInfo();
        }else{
            ShowSnackbar("Data not found.");
        }
    }
    private void setSpinnerInfo()
    {
        operator_adapter adapter= new operator_adapter(getContext(),operator_list);
        operatorSpinner.setAdapter(adapter);
    }
    private void submit() {
        // The body is {"Multi": {userId, operator, mobileNumber, amount, deviceId, tokenNumber}}.
        // amount is the raw text typed, not a parsed number.
        JSONObject jo = new JSONObject();
        JSONObject row = new JSONObject();
        try {
            row.put("userId", userId);
            row.put("operator", operatorId);
            row.put("mobileNumber", mobileNumber);
            row.put("amount", amount);
            row.put("deviceId", deviceId);
            row.put("tokenNumber", tokenNumber);
            jo.put("Multi",row);
        } catch (JSONException e) {e.printStackTrace();}
        // The URL is http + server + "/" + folder + "/" + OperatorRecharge from string resources,
        // and the "Authentication" header carries authKey.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"
                +getString(R.string.folder)+"/"+getString(R.string.OperatorRecharge))
                .addJSONObjectBody(jo)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            JSONObject obj;
                            // A reply without a top-level "Multi" is ignored apart from closing
                            // the loader. A missing "response" or "Message" throws JSONException,
                            // which the empty catch swallows.
                            if (response.has("Multi")) {
                                obj = new JSONObject(response.toString());
                                JSONObject getObj = obj.getJSONObject("Multi");
                                String strresponse = getObj.getString("response");
                                String msg = getObj.getString("Message");
                                if (strresponse.equals("Success")) {
                                    // Both balances are written with commit, which saves
                                    // synchronously, before the Dashboard labels change.
                                    preferences.edit().putString("currentBalance",getObj.getString("currentBalance").
                                            toString()).putString("utilityBalance",getObj.getString("utilityBalance").
                                            toString()).commit();
                                    // Each balance string is parsed to a float and shown with two
                                    // decimals, so "1234.5" becomes "1234.50" and "99" becomes
                                    // "99.00".
                                    dashboard.balance.
                                            setText(String.format("%.2f", Float.parseFloat(getObj.getString(
                                                    "currentBalance").toString())));
                                    dashboard.ubalance.
                                            setText(String.format("%.2f", Float.parseFloat(getObj.getString(
                                                    "utilityBalance").toString())));
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                    // Navigates only while the fragment is attached. getContext()
                                    // is the host activity, cast to Dashboard, which loads the
                                    // retailer home and then clears the back stack so Back does
                                    // not return to this form.
                                    if (getContext() != null) {
                                        ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard)getContext()).clearBackstack();
                                    }
                                } else
                                if (strresponse.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }catch (JSONException e){}
                    }
                    @Override
                    public void onError(ANError anError) {
                        // A failed request shows a fixed message instead of a server one; any
                        // exception while showing it is dropped.
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
