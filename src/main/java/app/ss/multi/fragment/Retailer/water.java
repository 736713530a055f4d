/*
 * Lists the water-bill operators stored in the local operator table, lets the user pick one and
 * enter a consumer number and amount, and posts them as a recharge to the OperatorRecharge
 * endpoint. onCreateView reads the session values from "Mypreference", fills the static
 * operator_list through getOperator and binds it to the spinner. Selecting a spinner item sets
 * operatorId from the same list by position. The submit button checks the two text fields, then
 * shows the loader and calls submit. On "Success" the returned balances are saved and shown on the
 * Dashboard, which then goes back to the retailer home screen with its back stack cleared.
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

public class water extends Fragment {

    View rootView;
    Spinner operatorSpinner;
    String amount;
    String consumerNumber;
    String tokenNumber;
    String deviceId;
    String userId;
    String operatorId;
    Button submitButton;
    EditText amountInput;
    EditText consumerInput;
    CustomLoader loader;
    RelativeLayout snackbarContainer;
    SharedPreferences preferences;
    DB database;
    String authKey;
    /**
     * Static and shared by every instance of this class; getOperator clears and refills it, and
     * the spinner listener indexes into it, so its order must match the adapter's rows.
     */
    public static ArrayList<HashMap<String,String>> operator_list = new ArrayList<>();
    Dashboard dashboard;

    // Shows a snackbar with a custom layout in place of the default text view
    private void ShowSnackbar(String message){
        Snackbar snackbar = Snackbar.make(snackbarContainer, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Copies operatorId, operatorName and imgUrl from each matching row into a map, and binds the
     * list to the spinner only when at least one row came back.
     */
    private void getOperator(){
        operator_list.clear();
        // Selects only the rows whose serviceName column equals WATER.
        String query = " SELECT * FROM operator WHERE "+ DB.Table.Name.serviceName.toString()+" = 'WATER'" ;
        Cursor cursor = database.findCursor(query,null);
        // The first moveToNext moves onto row one; each pass then reads the current row and
        // advances, getCount times in all. For example, 3 rows give 3 maps, and the last
        // moveToNext steps past the end.
        if(cursor!=null &&  cursor.moveToNext()) {
            int length = cursor.getCount();
            for (int i = 0; i < length; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // An empty list leaves the spinner without an adapter, so no item is ever selected and
        // operatorId stays unset.
        if(operator_list.size()>0){
            setSpinnerInfo();
        }else{
            try {
                ShowSnackbar("Data not found.");
            }catch (Exception e){

            }
        }
    }
    private void setSpinnerInfo(){
        // The adapter is built over the same list the selection listener reads, so spinner
        // position equals list index.
        operator_adapter adapter = new operator_adapter(getContext(),operator_list);
        operatorSpinner.setAdapter(adapter);
    }
    /**
     * Builds {"Multi": {userId, operator, mobileNumber, amount, deviceId, tokenNumber}}; the
     * consumer number is sent under the mobileNumber key.
     */
    private void submit(){

        JSONObject jsonObject = new JSONObject();
        JSONObject sub_Obj = new JSONObject();

        try {
            sub_Obj.put("userId",userId);
            sub_Obj.put("operator",operatorId);
            sub_Obj.put("mobileNumber",consumerNumber);
            sub_Obj.put("amount",amount);
            sub_Obj.put("deviceId",deviceId);
            sub_Obj.put("tokenNumber",tokenNumber);

            jsonObject.put("Multi",sub_Obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL follows the same resource pattern as other requests, ending in OperatorRecharge,
        // with authKey in the Authentication header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorRecharge))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without a Multi object is ignored after the loader has been
                            // dismissed.
                            if (response.has("Multi")) {
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject response_obj = json.getJSONObject("Multi");
                                String status = response_obj.getString("response");
                                String message = response_obj.getString("Message");

                                if(status.equals("Success")){
                                    // Both balances are stored as the server's strings, then
                                    // parsed as floats and shown with two decimals; for example
                                    // "1234.567" is shown as 1234.57 and "50" as 50.00.
                                    preferences.edit().putString("currentBalance",response_obj.getString("currentBalance").toString()).putString("utilityBalance",response_obj.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(response_obj.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(response_obj.getString("utilityBalance").toString())));
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }
                                    // Here getContext is the host activity, cast to Dashboard;
                                    // once the fragment is detached it is null and no navigation
                                    // happens. The home fragment is loaded first, then the back
                                    // stack is cleared.
                                    if (getContext() != null) {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard) getContext()).clearBackstack();
                                    }
                                }
                                else if(status.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Dismisses the loader and shows a fixed message; an exception from the
                        // snackbar is swallowed.
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, when getView returns the inflated root, and applies the font
        // replacement to that view tree.
        ReplaceFont.replaceFonts(((ViewGroup) getView()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the fragment_gas layout, so every id looked up below must exist in that layout.
        rootView = inflater.inflate(R.layout.fragment_gas,container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        operatorSpinner = rootView.findViewById(R.id.operator);
        snackbarContainer = rootView.findViewById(R.id.rl);
        submitButton = rootView.findViewById(R.id.submit);
        consumerInput = rootView.findViewById(R.id.consmer_no);
        amountInput = rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        database = new DB(getContext());
        // The device id is read once per view creation and sent with every recharge.
        deviceId = Utils.getDeviceID(getContext());
        dashboard=((Dashboard)getActivity());
        dashboard.heading.setText("Water Bill");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        // Must run after database and operatorSpinner are set, since it queries the first and
        // fills the second.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes operator_list directly, which holds because the adapter
                    // was built from that same list.
                    operatorId = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                consumerNumber = consumerInput.getText().toString();
                amount = amountInput.getText().toString();
                // Checks the consumer number, then the amount, and stops at the first empty one;
                // only emptiness is tested, so an amount of "0" passes to the server.
                if (0 >= consumerNumber.length()) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (0 >= amount.length()) {
                    ShowSnackbar("Please enter some amount.");
                }
                else if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }

        });
        return rootView;
    }
}
