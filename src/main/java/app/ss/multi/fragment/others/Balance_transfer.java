/*
 * Screen for sending balance to another user named by mobile number, in two modes picked by two
 * tab buttons: a default transfer that can carry a commission, and a utility transfer that carries
 * none. onCreateView reads the user id, token, auth key and commission type from the
 * "Mypreference" shared preferences, wires the views and attaches the listeners. Typing two or
 * more characters in the mobile field posts a search, and its results fill the drop-down
 * suggestions. Submit copies the inputs into fields, checks for an amount and a network, shows the
 * loader and calls transfer or utility_transfer according to tabType. Both senders post a JSON
 * body wrapped under "Multi" with the auth key as a header; on success they store the returned
 * balances, update the Dashboard balance labels, load the dashboard fragment and clear the back
 * stack.
 */
package app.ss.multi.fragment.others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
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

public class Balance_transfer extends Fragment{

    View rootView;

    AutoCompleteTextView mobileInput;
    EditText amountInput,remarkInput,commissionInput;
    Button submitButton;
    CustomLoader loader;
    /**
     * Anchor view passed to Snackbar.make by ShowSnackbar.
     */
    RelativeLayout snackbarParent;

    SharedPreferences prefs;
    /**
     * Loaded once in onCreateView and sent with every request; commissionType "1" is the only
     * value that shows the commission field.
     */
    String userId, tokenNumber, authKey, commissionType;

    /**
     * Host activity, used for the heading text and the two balance labels that the transfer
     * replies update.
     */
    Dashboard dashboard;

    /**
     * The submit listener fills these, and transfer and utility_transfer read them; requestId
     * stays "0" in this code, and commission starts at "0".
     */
    String recipient,amount,message,requestId="0",commission="0";
    /**
     * Parallel lists: index i in each comes from the same result item, and both go to
     * suggestion_adapter together.
     */
    List<String> mobileNumbers = new ArrayList<>();
    List<String> companyNames = new ArrayList<>();

    Button defaultTab,utilityTab;
    /**
     * Either "default" or "utility"; submit picks the request by this value.
     */
    String tabType;

    TextView commissionLabel;


    /**
     * Builds a long snackbar with empty text, hides its built-in text view, and inserts a custom
     * layout that shows the message centred in white.
     */
    private void ShowSnackbar(String name) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);

        // INVISIBLE rather than GONE, so the built-in text still takes up its space while only the
        // custom view shows.
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView image = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view before the snackbar layout's own children.
        layout.addView(snackView, 0);


        snackbar.show();
    }

    /**
     * Posts userId, searchKey and tokenNumber to the AutoSuggest endpoint; a reply marked Success
     * replaces both suggestion lists and rebuilds the adapter.
     */
    private void autosuggest(String search_key)
    {
        JSONObject jsonObject2 = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("searchKey", search_key);
            data.put("tokenNumber", tokenNumber);

            jsonObject2.put("Multi", data);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }


        // URL is the http, server, folder and endpoint string resources joined with "/" between
        // server, folder and endpoint.
        String url = getString(R.string.http) +  getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AutoSuggest);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject2) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()


                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A reply without "Multi" leaves the lists and the adapter untouched.
                            if(response.has("Multi"))
                            {
                                // Both lists are created where they are declared, so the clear
                                // branch is the one that runs here; each reply replaces the old
                                // entries instead of adding to them.
                                if(mobileNumbers==null&&companyNames==null) {
                                    mobileNumbers = new ArrayList<>();
                                    companyNames = new ArrayList<>();
                                }
                                else
                                {
                                    mobileNumbers.clear();
                                    companyNames.clear();
                                }
                                JSONObject jsonObject = new JSONObject(response.toString());

                                JSONObject jsonobj = jsonObject.getJSONObject("Multi");

                                // The lists are already cleared at this point, so a reply that is
                                // not Success empties them without building a new adapter.
                                if (jsonobj.getString("response").equals("Success")) {

                                    JSONArray jsonArray = jsonobj.getJSONArray("result");

                                    // Example: a result of two items,
                                    // {"mobileNumber":"a","companyName":"x"} and
                                    // {"mobileNumber":"b","companyName":"y"}, gives mobileNumbers
                                    // [a,b] and companyNames [x,y].
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject item = jsonArray.getJSONObject(i);
                                        mobileNumbers.add(item.getString("mobileNumber"));
                                        companyNames.add(item.getString("companyName"));
                                    }

                                    // Any exception while building the adapter is ignored, so the
                                    // old suggestions stay.
                                    try {setSuggestions();
                                    } catch (Exception ignored) {

                                    }

                                }
                            }

                        } catch (JSONException ignored) {
                        }

                    }

                    @Override
                    public void onError(ANError error) {

                        // A failed search only dismisses the loader; no message is shown.
                        loader.cancel();
                    }

                });
    }

    /**
     * Builds a new adapter on each call from the current lists and sets it on the mobile field.
     */
    private void setSuggestions()
    {
        suggestion_adapter test = new suggestion_adapter(getContext(),R.layout.suggestion_item,mobileNumbers,companyNames);
        mobileInput.setAdapter(test);


    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView returns the inflated root whose fonts are replaced.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.balance_transfer,container,false);
	 ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        mobileInput = rootView.findViewById(R.id.mobile);
        amountInput = rootView.findViewById(R.id.amount);
        remarkInput = rootView.findViewById(R.id.remark);
        submitButton = rootView.findViewById(R.id.submit);
        // Created once per view and shown by submit; the reply handlers cancel it.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarParent = rootView.findViewById(R.id.rl);

        defaultTab = rootView.findViewById(R.id.defaulttab);
        utilityTab = rootView.findViewById(R.id.utility);
        commissionInput = rootView.findViewById(R.id.cmssn);
        commissionLabel = rootView.findViewById(R.id.c_tv);

        // Default tab starts highlighted, matching tabType "default".
        defaultTab.setBackgroundResource(R.color.button_color);
        defaultTab.setTextColor(getResources().getColor(R.color.white));
        tabType = "default";

        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);

        // Key is read as "authoKey" and sent in the "Authentication" header.
        authKey = prefs.getString("authoKey", null);

        commissionType = prefs.getString("commissionType", null);

        // The host must be a Dashboard; any other activity makes this cast throw.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);


        // Requires commissionType to be stored, because getString returns null for a missing key
        // and contentEquals would then throw.
        if(commissionType.contentEquals("1"))
        {
            commissionInput.setVisibility(View.VISIBLE);
            commissionLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            commissionInput.setVisibility(View.GONE);
            commissionLabel.setVisibility(View.GONE);
        }


        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Each change at length two or more sends its own request, so typing "987" sends
                // one for "98" and another for "987".
                int textlength = mobileInput.getText().length();
                String search_key = mobileInput.getText().toString();


                if(textlength>=2) {autosuggest(search_key);}


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the default tab's highlight and greys the utility tab.
                defaultTab.setBackgroundResource(R.color.button_color);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));

                tabType = "default";

                // Only shows the commission field; when the type is not "1" the field is already
                // GONE from setup, so nothing needs hiding here.
                if(commissionType.contentEquals("1"))
                {
                    commissionInput.setVisibility(View.VISIBLE);
                    commissionLabel.setVisibility(View.VISIBLE);
                }

            }
        });

        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                utilityTab.setBackgroundResource(R.color.button_color);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));

                tabType = "utility";

                // Hiding the field also stops submit from reading it, so commission keeps its last
                // value, which utility_transfer does not send.
                commissionInput.setVisibility(View.GONE);
                commissionLabel.setVisibility(View.GONE);

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                amount = amountInput.getText().toString();
                message = remarkInput.getText().toString();
                recipient = mobileInput.getText().toString();

                // Reads the commission only while the field is shown; otherwise the value from an
                // earlier submit, or "0", is kept.
                if(commissionInput.getVisibility()==View.VISIBLE)
                {
                    commission = commissionInput.getText().toString();
                }

                // An empty commission is sent as "0", so the server never gets an empty string
                // here.
                if(commission.length()==0)
                {
                    commission = "0";
                }

                Utils.hideSoftKeyboard(getActivity());

                // Amount is the only field checked for emptiness; recipient and remark are sent as
                // typed.
                if(amount.length()==0)
                {
                    ShowSnackbar("Please enter some amount.");
                }

                else if(Utils.isNetworkConnectedAvail(getContext()))
                {
                    // The loader is shown just before the request; each response path cancels it.
                    if(tabType.contentEquals("default"))
                    {
                        loader.show();
                        transfer();
                    }
                    else if(tabType.contentEquals("utility"))
                    {
                        loader.show();
                        utility_transfer();
                    }
                }

                else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        return rootView;
    }


    /**
     * Posts the recipient, amount, commission, remark and requestId to the TransferBal endpoint,
     * then handles the reply on the callback.
     */
    private void transfer()
    {
        JSONObject jsonObject2 = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put("userId", userId);
            data.put("transferTo",recipient);
            // requestId is always "0" from this screen.
            data.put("requestId", requestId);
            data.put("amount",amount);
            data.put("commission",commission);
            data.put("message",message);
            data.put("tokenNumber", tokenNumber);

            jsonObject2.put("Multi", data);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        String url = getString(R.string.http) +  getString(R.string.server) + "/"+ getString(R.string.folder) + "/" + getString(R.string.TransferBal);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject2) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed for every reply, whatever it holds.
                        loader.cancel();
                        try {

                            if(response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString());

                                JSONObject jsonobj = jsonObject.getJSONObject("Multi");


                                // The server text is read from "Message" with a capital M; this
                                // local message shadows the field of the same name.
                                String responseString = jsonobj.getString("response");
                                String message = jsonobj.getString("Message");


                                // Success stores both balances with commit, which writes at once,
                                // before the labels and screen change.
                                if (responseString.equals("Success")) {

                                    prefs.edit().putString("currentBalance", jsonobj.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonobj.getString("utilityBalance").toString()).commit();


                                    // "%.2f" uses the default locale, so "1234.5" shows as
                                    // "1234.50" where the decimal mark is a dot.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonobj.getString("currentBalance").toString())));

                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonobj.getString("utilityBalance").toString())));

                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());

                                    // Shown after the dashboard fragment is loaded; any exception
                                    // from the snackbar or the loader is ignored so clearBackstack
                                    // still runs.
                                    try {ShowSnackbar(message);
                                        loader.cancel();
                                    }
                                    catch (Exception ignored)
                                    {

                                    }

                                    ((Dashboard)getContext()).clearBackstack();

                                }
                                else if (responseString.equals("Fail"))
                                {
                                    // On Fail the user stays on this screen with the server's
                                    // message; any other response value shows nothing.
                                    try {ShowSnackbar(message);
                                        loader.cancel();
                                    }catch (Exception ignored)
                                    {

                                    }
                                }
                            }

                        } catch (JSONException ignored) {
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        try {
                            // Shows the error object's text; exceptions here are ignored.
                            ShowSnackbar(error.toString());
                            loader.cancel();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
    }

    /**
     * Like transfer but to the UtilityBalanceTransfer endpoint, without a commission, and only the
     * utility balance is updated.
     */
    private void utility_transfer()
    {
        JSONObject jsonObject2 = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put("userId", userId);
            data.put("transferTo",recipient);
            data.put("requestId", requestId);
            data.put("amount",amount);
            data.put("message",message);
            data.put("tokenNumber", tokenNumber);

            jsonObject2.put("Multi", data);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        String url = getString(R.string.http) +  getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityBalanceTransfer);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject2) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed for every reply, whatever it holds.
                        loader.cancel();
                        try {

                            if(response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString());

                                JSONObject jsonobj = jsonObject.getJSONObject("Multi");


                                String responseString = jsonobj.getString("response");
                                String message = jsonobj.getString("Message");


                                if (responseString.equals("Success")) {

                                    // Only utilityBalance is stored; currentBalance is left as it
                                    // was.
                                    prefs.edit().putString("utilityBalance", jsonobj.getString("utilityBalance").toString()).commit();

                                    // Same two-decimal formatting as transfer, for example "50"
                                    // shows as "50.00".
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonobj.getString("utilityBalance").toString())));

                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());

                                    try {ShowSnackbar(message);
                                        loader.cancel();
                                    }
                                    catch (Exception ignored)
                                    {

                                    }

                                    ((Dashboard)getContext()).clearBackstack();

                                }
                                else if (responseString.equals("Fail"))
                                {
                                    try {ShowSnackbar(message);
                                        loader.cancel();}
                                    catch (Exception ignored)
                                    {

                                    }
                                }
                            }

                        } catch (JSONException ignored) {
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
                    }
                });
    }

}
