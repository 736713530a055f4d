/*
 * Runs a screen that moves balance back from a chosen mobile number, either from the main balance
 * (default mode) or from the utility balance (utility mode). onCreateView reads the session values
 * from shared preferences, wires the two tab buttons that switch revertMode, and wires a text
 * watcher that asks the server for number suggestions. The submit handler copies the typed values
 * into fields, checks them, and calls revert or utility_revert; those methods read the same
 * fields, so they must only run after submit has filled them. On a "Success" reply the new
 * balances are saved, shown on the hosting Dashboard, and the Dashboard loads Dashboard_frag_other
 * with its back stack cleared.
 */
package app.ss.multi.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.R;
import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.common.suggestion_adapter;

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
 * A support-library Fragment; it must be hosted by a Dashboard activity, since onCreateView and
 * the reply handlers cast the activity or context to Dashboard.
 */
public class revert_balance extends Fragment {

    /**
     * Hosting activity, kept so reply handlers can update its heading and its main and utility
     * balance views.
     */
    Dashboard dashboard;
    AutoCompleteTextView  mobileField;
    /**
     * Session values read once from shared preferences and sent with every request, authKey as the
     * "Authentication" header and the others in the JSON body.
     */
    String userId,authKey, tokenNumber;
    /**
     * Filled by the submit handler just before a request is built; commissionType is read from
     * preferences and decides whether the commission input appears.
     */
    String mobileNumber, amount,commissionType;
    EditText amountField, commissionField;
    /**
     * Starts as "0" and is only overwritten while the commission input is visible, so it keeps the
     * last value read from that input.
     */
    String commission="0";
    TextView commissionLabel;
    Button submitButton,defaultTabButton,utilityTabButton;
    /**
     * Either "default" or "utility", set by the tab buttons; the submit handler sends a request
     * only for these two values.
     */
    String revertMode;
    /**
     * Parallel lists filled from the suggestion reply; index i of each list describes the same
     * entry.
     */
    List<String> mobileNumbers = new ArrayList<>();
    List<String> companyNames = new ArrayList<>();
    SharedPreferences preferences;
    RelativeLayout snackbarLayout;
    View view;
    /**
     * Number passed in the "mob_no" argument, when this screen is opened with arguments.
     */
    String initialMobileNumber;
    /**
     * Translucent loading dialog shown before a revert request and cancelled in every reply and
     * error handler.
     */
    CustomLoader loader;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field so the layout lookups below and ShowSnackbar's anchor all
        // come from this inflated layout.
        view=inflater.inflate(R.layout.revert_balance, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        mobileField = view.findViewById(R.id.mobile);
        amountField=view.findViewById(R.id.amount);
        submitButton= view.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        snackbarLayout=view.findViewById(R.id.rl);
        defaultTabButton=view.findViewById(R.id.defaulttab);
        utilityTabButton=view.findViewById(R.id.utility);
        commissionField = view.findViewById(R.id.cmssn);
        commissionLabel = view.findViewById(R.id.c_tv);

        // Session values come from the private "Mypreference" file; missing keys give null.
        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);
        commissionType = preferences.getString("commissionType",null);


        /*Set default tab as selected*/
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        // Matches the highlighted tab, so a submit without any tab click follows the default
        // revert path.
        revertMode="default";

        // The cast needs the hosting activity to be a Dashboard; its heading is then set for this
        // screen.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Revert Balance");
        dashboard.heading.setTextSize(16f);

        // Only commissionType "1" shows the commission input on the default tab, and that
        // visibility later decides whether typed commission is read.
        if(commissionType.contentEquals("1")){
            commissionField.setVisibility(View.VISIBLE);
            commissionLabel.setVisibility(View.VISIBLE);
        }else{
            commissionField.setVisibility(View.GONE);
            commissionLabel.setVisibility(View.GONE);
        }

        // When arguments are present the number field is filled from them and locked, so the user
        // can only enter an amount and, if shown, a commission.
        if(getArguments()!=null)
        {
            initialMobileNumber = getArguments().getString("mob_no");
            mobileField.setText(initialMobileNumber);
            mobileField.setEnabled(false);
        }

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A suggestion request goes out on every change once the text has two or more
                // characters; for example typing "9" sends nothing, then "98" sends a request with
                // searchKey "98", and "987" sends another.
                int typedDigits = mobileField.getText().length();
                String mobile = mobileField.getText().toString();
                if(typedDigits>=2){
                    autosuggest(mobile);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Selecting the default tab restores its highlight, greys the utility tab and shows the
        // commission input again only for commissionType "1"; for other types it was already
        // hidden at creation and stays hidden.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                revertMode="default";
                if(commissionType.contentEquals("1")){
                    commissionField.setVisibility(View.VISIBLE);
                    commissionLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        // Selecting the utility tab always hides the commission input, because utility_revert
        // sends no commission.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                revertMode="utility";
                commissionField.setVisibility(View.GONE);
                commissionLabel.setVisibility(View.GONE);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Values are read at click time, so later edits to the fields do not affect a
                 // request already sent.
                 amount = amountField.getText().toString();
                 mobileNumber = mobileField.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Only a visible commission input is read; while it is hidden the commission field
                // keeps its previous value.
                if(commissionField.getVisibility()==View.VISIBLE){
                    commission = commissionField.getText().toString();
                }

                // An empty commission becomes "0" before it is sent, so the server never receives
                // an empty commission string.
                if(commission.length()==0){
                    commission="0";
                }

                // The amount is checked before the number, so when both are empty only the amount
                // message is shown; neither value is checked for format here.
                if(amount.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }
                else if(mobileNumber.length()==0){
                    ShowSnackbar("Please enter mobile number.");
                }

                else {
                    // Without a network connection no request is sent and the loader is never
                    // shown.
                    Boolean isconnected =Utils.isNetworkConnectedAvail(getContext());
                    if (isconnected) {
                        if(revertMode.contentEquals("default")) {
                        loader.show();
                        revert();
                        }
                        else if(revertMode.contentEquals("utility")){
                            loader.show();
                            utility_revert();
                        }
                    } else
                        ShowSnackbar("No Internet Connection");
                }
            }
        });

        return view;
    }

    /**
     * Fonts are replaced here because getView returns the layout created in onCreateView only
     * after that method has returned.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) getView();
        ReplaceFont.replaceFonts(viewGroup);
    }

    /**
     * Posts the default revert with userId, mobileNumber, amount, commission and tokenNumber
     * nested under a "Multi" key; if building the JSON throws, the stack trace is printed and the
     * request is still sent with whatever keys were added.
     */
    private void revert() {
        JSONObject req = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("mobileNumber", mobileNumber);
            data.put("amount", amount);
            data.put("commission", commission);
            data.put("tokenNumber",tokenNumber);
            req.put("Multi", data);
            Log.d("kok---", "**" + req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint address is joined from four string resources: scheme, server, folder and
        // the revert path.
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/"+getString(R.string.RevertBal);
        Log.d("kok---","**"+url);
        AndroidNetworking.post(url)
                .addJSONObjectBody(req)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        Log.d("kok---","**"+response);
                        try {
                            // A reply without a "Multi" object gets no message at all; only the
                            // loader has been closed.
                            if (response.has("Multi")) {
                                // The reply is parsed again from its string form before the nested
                                // "Multi" object is taken out.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");
                                String status = jsonObject.getString("response");
                                String msg = jsonObject.getString("Message");

                                // Only "Success" and "Fail" get handling; any other status leaves
                                // the screen unchanged and silent.
                                if(status.equals("Success")){
                                    // Both balances are written with commit, which saves
                                    // synchronously before the screen changes.
                                    preferences.edit().putString("currentBalance",jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject.getString("utilityBalance").toString()).commit();

                                    // The balance strings are shown with two decimals; for example
                                    // "1234.5" becomes "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    // The message is shown and the loader closed while this
                                    // screen is still attached, before the dashboard replaces it.
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    }catch (Exception e){}
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();
                                }

                                else  if(status.equals("Fail")){
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    }catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // A network or server error only closes the loader; the user sees no message.
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });

    }

    /**
     * Same request and reply flow as revert but against the utility endpoint, with no commission
     * in the body; on success only the utility balance is saved and shown.
     */
    private void utility_revert() {
        JSONObject req = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("mobileNumber", mobileNumber);
            data.put("amount", amount);
            data.put("tokenNumber",tokenNumber);
            req.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/"+getString(R.string.UtilityBalanceRevert);
        AndroidNetworking.post(url)
                .addJSONObjectBody(req)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // As in revert, the loader closes for every reply, whatever it holds.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");
                                String status = jsonObject.getString("response");
                                String msg = jsonObject.getString("Message");

                                if(status.equals("Success")){
                                    // Only utilityBalance is stored; the saved main balance is
                                    // left as it was.
                                    preferences.edit().putString("utilityBalance",jsonObject.getString("utilityBalance").toString()).commit();

                                    // Formatted to two decimals the same way as in revert, for
                                    // example "50" becomes "50.00".
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    }catch (Exception e){}
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();
                                }

                                else  if(status.equals("Fail")){
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    }catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });

    }

    /**
     * Builds a new adapter over the current lists on every call, so the dropdown always reflects
     * the latest suggestion reply.
     */
    private void setSuggestions() {
        suggestion_adapter adapter = new suggestion_adapter(getContext(), R.layout.suggestion_item, mobileNumbers, companyNames);

        mobileField.setAdapter(adapter);

    }

    /**
     * Sends the typed text as searchKey with the session values; every call is a separate request,
     * so replies may arrive in any order and the last one to arrive sets the suggestions.
     */
    private void autosuggest(String mobile) {
        JSONObject req = new JSONObject();
        JSONObject data= new JSONObject();

        try {
            data.put("userId", userId);
            data.put("searchKey",mobile);
            data.put("tokenNumber",tokenNumber);
            req.put("Multi",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/"+getString(R.string.AutoSuggest);
        AndroidNetworking.post(url)
                .addJSONObjectBody(req)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closes the loader even though no suggestion request shows it.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                String temp_mobile_number;
                                String temp_company_name;
                                // The lists are emptied before they are refilled, so suggestions
                                // from an earlier reply never mix with the new ones.
                                if (mobileNumbers == null && companyNames == null) {
                                    mobileNumbers=new ArrayList<>();
                                    companyNames=new ArrayList<>();
                                } else {
                                    mobileNumbers.clear();
                                    companyNames.clear();
                                }
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");
                                String status = jsonObject.getString("response");

                                // On any status other than "Success" the lists stay empty but the
                                // adapter is not rebuilt, so the dropdown keeps its previous
                                // entries.
                                if(status.equals("Success")){

                                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                                    // Each result adds one number and one company name at the same
                                    // index, which keeps the two lists paired for the adapter.
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        temp_mobile_number=object.getString("mobileNumber");
                                        temp_company_name=object.getString("companyName");
                                        mobileNumbers.add(temp_mobile_number);
                                        companyNames.add(temp_company_name);
                                    }
                                    // Any exception while setting the adapter is swallowed, so a
                                    // failed refresh only leaves the old suggestions in place.
                                    try {
                                        setSuggestions();
                                    }catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Shows a message in a long-duration Snackbar anchored to the layout found as snackbarLayout,
     * with the message in a custom layout instead of the default text.
     */
    private void ShowSnackbar(String string) {
        // The Snackbar starts with empty text because its own text view is hidden just below and
        // the custom view carries the message.
        final Snackbar snackbar = Snackbar.make(snackbarLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        //retrieve the default TextView.
        TextView tv = layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);

        //inflate a custom view and add to snackbar view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = view.findViewById(R.id.image);
        TextView tv2 = view.findViewById(R.id.tv);
        tv2.setText(string);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(Color.WHITE);
        // The custom view is inserted at index 0 of the Snackbar layout, so it sits before the
        // hidden default text view and any action button.
        layout.setPadding(10,0,0,0);
        layout.addView(view, 0);
        snackbar.show();
    }


}
