/*
 * Runs the retailer's gas bill payment screen. When the view is created, it reads the user's
 * credentials from SharedPreferences and loads the GAS operators from the local operator table
 * into a static list, which a spinner displays. Picking a spinner item records that operator's id.
 * Submit checks that both fields are filled and that a network is available, then shows the loader
 * and posts a JSON "Multi" object to the server. On a Success reply it saves and displays the new
 * balances, shows the server message and swaps in the retailer dashboard fragment with a cleared
 * back stack.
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

public class gasbill extends Fragment {

    /**
     * Static, so every instance of this fragment shares one list. getOperator clears and refills
     * it, the adapter is built on it, and the spinner listener reads it by position, so all three
     * see the same order.
     */
    public static ArrayList<HashMap<String,String>> operator_list=new ArrayList<>();
    View rootView;
    operator_adapter operatorAdapter;
    Spinner operatorSpinner;
    RelativeLayout snackbarContainer;
    Button submitButton;
    CustomLoader loader;
    String userId,authKey,deviceId,tokenNumber;
    SharedPreferences preferences;
    /**
     * Assigned only by the spinner listener; if no item was ever selected, it is still null when
     * submit builds the request.
     */
    String operatorId;
    DB db;
    Dashboard dashboard;
    EditText  consumerNumberInput,amountInput;
    String consumerNumber,amount;
    /**
     * The snackbar is anchored to snackbarContainer, so this works only after onCreateView has
     * assigned it. The stock text is hidden and the inflated snackbar_custom view, showing the
     * message in centred white text, is inserted at index 0 in its place.
     */
    private void ShowSnackbar(String message) {
        final Snackbar snackbar = Snackbar.make(snackbarContainer, "", Snackbar.LENGTH_LONG);
        final Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = layout.findViewById(R.id.snackbar_text);
        // Hidden rather than removed, so only the custom view's text shows while the stock layout
        // keeps its structure.
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackview = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = snackview.findViewById(R.id.image);


        TextView textView = snackview.findViewById(R.id.tv);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);


        // add the custom snack bar layout to snackbar layout
        layout.addView(snackview, 0);
        snackbar.show();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView returns the inflated root whose children get the
        // replacement fonts.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        operatorSpinner = rootView.findViewById(R.id.operator);
        snackbarContainer = rootView.findViewById(R.id.rl);
        submitButton = rootView.findViewById(R.id.submit);
        consumerNumberInput=rootView.findViewById(R.id.consmer_no);
        amountInput=rootView.findViewById(R.id.amount);

        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db=new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The cast assumes the host activity is Dashboard; any other host throws
        // ClassCastException here, before the title is set.
        dashboard=(Dashboard) getActivity();
        dashboard.heading.setText("Gas Bill");
        dashboard.heading.setTextSize(16);

        preferences=getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        // Missing keys come back as null and are sent that way in the request body and header.
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);



        // Called only after db, snackbarContainer and operatorSpinner are assigned, since
        // getOperator and setSpinnerInfo use all three.
        getOperator();


        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes operator_list directly; this holds because the adapter was
                // built on that same list.
                operatorId=operator_list.get(i).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }





        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());

                consumerNumber=consumerNumberInput.getText().toString();
                amount=amountInput.getText().toString();

                // Only emptiness is checked, consumer number first; a value such as " " or "0"
                // passes to the network check.
                if(consumerNumber.length()==0)
                {
                    ShowSnackbar("Please enter your consumer number.");
                }
                else if(amount.length()==0)
                {
                    ShowSnackbar("Please enter some amount.");
                }

                else
                {
                    Boolean b = Utils.isNetworkConnectedAvail(getContext());
                    if (b) {
                        // The loader opened here is closed in both onResponse and onError, so
                        // every request path dismisses it.
                        loader.show();
                        submit();
                    }
                    else
                    {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });



        return rootView;
    }
    private void getOperator()
    {
        operator_list.clear();
        // Selects every operator row whose serviceName column equals GAS.
        String query=" SELECT * FROM operator WHERE " + DB.Table.Name.serviceName +" = 'GAS'";
        Cursor rs=db.findCursor(query,null);
        // On a fresh cursor, moveToNext lands on the first row; the loop then reads getCount rows,
        // advancing after each. With 3 rows it reads positions 0, 1 and 2, and the last moveToNext
        // simply moves past the end.
        if(rs !=null && rs.moveToNext())
        {
            for(int i=0;i<rs.getCount();i++)
            {
                HashMap<String,String> map=new HashMap<>();
                map.put("operatorId",rs.getString(rs.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName",rs.getString(rs.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl",rs.getString(rs.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(map);
                rs.moveToNext();
            }
        }
        rs.close();
        if(operator_list.size()>0)
        {
            setSpinnerInfo();
        }
        else
        {
            // With no operators the spinner gets no adapter, and any exception from showing the
            // message is swallowed.
            try
            {
                ShowSnackbar("Data not found.");
            }catch (Exception e)
            {

            }
        }
    }
    private void setSpinnerInfo()
    {
        // The adapter receives the shared static list, so later refills of operator_list change
        // what the adapter holds.
        operatorAdapter =new operator_adapter(getContext(),operator_list);
        operatorSpinner.setAdapter(operatorAdapter);

    }
    private void submit()
    {
        // The body has the shape {"Multi":{...}}; the consumer number travels under the
        // mobileNumber key.
        JSONObject mainObject = new JSONObject();
        JSONObject multiObject = new JSONObject();

        try
        {

            multiObject.put("userId",userId);
            multiObject.put("operator",operatorId);
            multiObject.put("mobileNumber",consumerNumber);
            multiObject.put("amount",amount);
            multiObject.put("deviceId",deviceId);
            multiObject.put("tokenNumber",tokenNumber);



            mainObject.put("Multi",multiObject);


        } catch (JSONException e) {

            // If a put fails, the request is still posted with whatever fields were added before
            // the failure.
            e.printStackTrace();
        }
        // The URL joins the http, server, folder and OperatorRecharge string resources, with "/"
        // between server, folder and OperatorRecharge; authKey goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) +"/"+getString(R.string.OperatorRecharge))

                .addJSONObjectBody(mainObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Cancelled first, so the loader closes even when the body is not usable.
                        loader.cancel();

                        try {
                            // A reply without a Multi key is dropped silently.
                            if (response.has("Multi")) {
                                JSONObject jobj = new JSONObject(response.toString());
                                JSONObject multiObject = jobj.getJSONObject("Multi");
                                String res = multiObject.getString("response");
                                String msg = multiObject.getString("Message");

                                // Only "Success" and "Fail" are acted on; any other response value
                                // leaves the screen as it is.
                                if (res.equals("Success"))
                                {
                                    // commit writes the balances synchronously, before the
                                    // dashboard labels are updated.
                                    preferences.edit()
                                            .putString("currentBalance",multiObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",multiObject.getString("utilityBalance").toString())

                                            .commit();

                                    // Shown with two decimals, for example "1234.5" becomes
                                    // "1234.50".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(multiObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(multiObject.getString("utilityBalance").toString())));
                                    try
                                    {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) {
                                    }

                                    // getContext is null once the fragment is detached, for
                                    // example if the user left before the reply arrived;
                                    // navigation is then skipped. Otherwise the dashboard fragment
                                    // is loaded and then the back stack is cleared, in that order.
                                    if (getContext() != null) {
                                        ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard)getContext()).clearBackstack();
                                    }

                                }
                                else if (res.equals("Fail"))
                                {

                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (JSONException e)
                        {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Covers both network failures and error replies; the loader closes and a
                        // generic message is shown.
                        loader.cancel();
                        try {
                            ShowSnackbar("Unable to reach the server.");
                        } catch (Exception e) {
                        }
                    }
                });



    }




}
