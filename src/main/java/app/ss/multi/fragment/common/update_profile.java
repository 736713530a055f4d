/*
 * Shows and edits the signed-in user's profile inside the Dashboard activity. When the view is
 * created, the user id, token, auth key and user type are read from shared preferences, and a
 * profile request fills the form, the balances and the state and city lists. Picking a state
 * filters the full city list down to that state's cities and reselects the saved city; picking a
 * city records its id. Submit checks the inputs in a fixed order and only then posts them. A
 * successful update swaps in the dashboard fragment for the user type.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.fragment.Retailer.Dashboard_frag_retailer;
import app.ss.multi.fragment.others.Dashboard_frag_other;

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
 * Every field is shared state between the view setup, the two request callbacks and the spinner
 * listeners. Most are assigned in onCreateView or in a response callback, not in a constructor.
 */
public class update_profile extends Fragment {
    RelativeLayout  rootLayout;
    View rootView;
    EditText mobileInput,companyNameInput,lastNameInput,addressInput,pinInput;
    Button submitButton;
    /**
     * These values are copied from the inputs when Submit is clicked, except stateId and cityId,
     * which the spinner listeners set. update_profile sends whatever they hold at that moment.
     */
    String companyName,lastName,alternateNumber,address,emailId,stateId,cityId,pincode,panNumber;
    Spinner stateSpinner;
    ArrayAdapter stateAdapter,cityAdapter;
    Spinner citySpinner;
    SharedPreferences preferences;
    String userId,tokenNumber,authKey,userType;
    CustomLoader loader;
    private EditText emailInput,panInput;
    String emailPattern;
    /**
     * states holds every state from the server. cities holds only the cities of the state that is
     * currently selected.
     */
    List<State> states;
    List<City> cities;
    /**
     * These three lists hold all cities from the server and are index-aligned, so index i in each
     * describes the same city. The state listener filters them by comparing cityStateIds.
     */
    List<String> cityIds,cityNames,cityStateIds;
    /**
     * cityCounter counts the matches while a state's cities are filtered. selectedCityPosition
     * keeps the 1-based count at which the saved city was found, and both are reset to 0 after
     * each state selection.
     */
    int cityCounter=0,selectedCityPosition;
    /**
     * savedStateId and savedCityId are the user's stored location from the profile response and
     * are used to preselect both spinners.
     */
    String stateName,stateIdTemp,cityIdTemp,cityNameTemp,cityStateIdTemp,savedStateId,savedCityId;
    LinearLayout linearLayout;
    Dashboard dashboard;

    /**
     * toString returns only the name, so the ArrayAdapter shows the state name while the listener
     * reads id from the selected item.
     */
    class State{
        public State(String id, String name) {
            this.id=id;
            this.name=name;
        }
        String id,name;
        @Override
        public String toString(){
            return  name;
        }
    }
    /**
     * The city counterpart of State: the adapter shows the name, and the city listener copies id
     * into cityId.
     */
    class City{
        public City(String id, String name) {
            this.id=id;
            this.name=name;
        }
        String id,name;
        @Override
        public String toString(){
            return  name;
        }
    }

    /**
     * Posts userId and tokenNumber wrapped under a "Multi" object, with authKey in an
     * Authentication header. The caller shows the loader beforehand, and both the response and
     * error callbacks dismiss it.
     */
    private void GetProfileDetails(){
        JSONObject mainObject=new JSONObject();
        JSONObject childobject=new JSONObject();
        try {
            childobject.put("userId",userId);
            childobject.put("tokenNumber",tokenNumber);
            mainObject.put("Multi",childobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint URL is built from string resources: scheme and server, then folder, then
        // the GetProfileDetails path.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetProfileDetails))
                .addJSONObjectBody(mainObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The lists are created only while all five are still null; on any later
                        // response they are cleared instead, so a repeated request does not append
                        // duplicate states or cities.
                        if(states==null&&cities==null&&cityIds==null&&cityNames==null&&cityStateIds==null){
                            states=new ArrayList<>();
                            cities=new ArrayList<>();
                            cityNames=new ArrayList<>();
                            cityStateIds=new ArrayList<>();
                            cityIds=new ArrayList<>();
                        }else{
                            states.clear();
                            cities.clear();
                            cityIds.clear();
                            cityStateIds.clear();
                            cityNames.clear();
                        }
                        try {
                            JSONObject responseObject = new JSONObject(response.toString());
                            JSONObject object = responseObject.getJSONObject("Multi");
                            String responseCode=object.getString("response");
                            String Message=object.getString("Message");
                            if(responseCode.equals("Success")){
                                // Both balances are written to preferences with commit, which
                                // writes synchronously before the labels are updated.
                                preferences.edit().putString("currentBalance",object.getString("currentBalance").toString()).putString("utilityBalance",object.getString("utilityBalance").toString()).commit();
                                // The balance string is parsed and shown with two decimals, so
                                // "1234.5" becomes "1234.50".
                                dashboard.balance.setText(String.format("%.2f",Float.parseFloat(object.getString("currentBalance").toString())));
                                dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(object.getString("utilityBalance").toString())));
                                JSONObject dataObject=object.getJSONObject("data");
                                savedStateId=dataObject.getString("stateId");
                                savedCityId=dataObject.getString("cityId");
                                companyNameInput.setText(dataObject.getString("companyName").toString());
                                lastNameInput.setText(dataObject.getString("lastName").toString());
                                addressInput.setText(dataObject.getString("address").toString());
                                pinInput.setText(dataObject.getString("pincode").toString());
                                emailInput.setText(dataObject.getString("emailId").toString());
                                panInput.setText(dataObject.getString("panNumber").toString());
                                // An alternate number of "0" is treated as none, and the mobile
                                // field is left empty.
                                if(!dataObject.getString("alternateNumber").toString().contentEquals("0")) {
                                    mobileInput.setText(dataObject.getString("alternateNumber").toString());
                                }
                                JSONArray mainArray=object.getJSONArray("state");
                                for(int i=0;i<mainArray.length();i++){
                                    JSONObject dynamicObject=mainArray.getJSONObject(i);
                                    stateIdTemp=dynamicObject.getString("stateId");
                                    stateName=dynamicObject.getString("stateName");
                                    states.add(new State(stateIdTemp,stateName));
                                }
                                // Any exception while building the state spinner or reading cities
                                // is swallowed, so the text fields stay filled even if the lists
                                // end up incomplete.
                                try{
                                    // The adapter holds the same states list object that was
                                    // filled just above.
                                    stateAdapter = new ArrayAdapter<State>(getContext(),R.layout.support_simple_spinner_dropdown_item, states);
                                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    stateSpinner.setAdapter(stateAdapter);
                                    // The saved state id minus one is used directly as the list
                                    // position: a saved id of "3" selects index 2, the third state
                                    // in server order. Setting the selection is what leads the
                                    // state listener to filter cities for that state.
                                    stateSpinner.setSelection(Integer.parseInt(savedStateId)-1);
                                    // Cities are not attached to a spinner here; they are only
                                    // stored in the parallel lists for the state listener to
                                    // filter.
                                    JSONArray cityArray=object.getJSONArray("city");
                                    for(int i=0;i<cityArray.length();i++){
                                        JSONObject dynamicObject=cityArray.getJSONObject(i);
                                        cityIdTemp=dynamicObject.getString("cityId");
                                        cityNameTemp=dynamicObject.getString("cityName");
                                        cityStateIdTemp=dynamicObject.getString("stateId");
                                        cityIds.add(cityIdTemp);
                                        cityNames.add(cityNameTemp);
                                        cityStateIds.add(cityStateIdTemp);
                                    }
                                }catch (Exception ex){

                                }
                            }else if(responseCode.equals("Fail")){
                                // On "Fail" the server's Message is shown; any other response code
                                // leaves the form unchanged without a message.
                                try {
                                    ShowSnackbar(Message);
                                }catch (Exception ex){

                                }
                            }
                        } catch (JSONException e1) {

                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // On a network error only the loader is closed, and the form stays as it
                        // was.
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds a long-duration snackbar on the dashboard's cl view and replaces its text with a
     * custom layout. dashboard must already be set, which onCreateView does before its first call.
     */
    private void ShowSnackbar(String message){
        Snackbar snackbar= Snackbar.make(dashboard.cl,"",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout=(Snackbar.SnackbarLayout)snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE keeps the default text's space while the custom text is shown
        // over it.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater=LayoutInflater.from(getContext());
        View snackView =inflater.inflate(R.layout.snackbar_custom,null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        // Index 0 puts the custom view ahead of the snackbar's own children.
        layout.addView(snackView,0);
        snackbar.show();
    }

    /**
     * Sends the fields captured on Submit, plus the ids chosen in the spinners and the token,
     * under "Multi" to the UpdateProfile path. It is called only after every validation check has
     * passed and the loader is shown.
     */
    private void update_profile(){
        JSONObject mainObject=new JSONObject();
        JSONObject childobject=new JSONObject();
        try {
            childobject.put("userId",userId);
            childobject.put("companyName",companyName);
            childobject.put("lastName",lastName);
            childobject.put("emailId",emailId);
            childobject.put("alternateNumber",alternateNumber);
            childobject.put("pincode",pincode);
            childobject.put("panNumber",panNumber);
            childobject.put("address",address);
            // stateId and cityId are null if the spinner listeners have not fired since the view
            // was created.
            childobject.put("stateId",stateId);
            childobject.put("cityId",cityId);
            childobject.put("tokenNumber",tokenNumber);
            mainObject.put("Multi",childobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UpdateProfile))
                .addJSONObjectBody(mainObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();

                        try {
                            JSONObject responseObject = new JSONObject(response.toString());
                            JSONObject object = responseObject.getJSONObject("Multi");

                            String responseCode=object.getString("response");
                            String Message=object.getString("Message");
                            if(responseCode.equals("Success")){
                                // Only currentBalance is stored after an update; utilityBalance is
                                // not part of this response handling.
                                preferences.edit().putString("currentBalance",object.getString("currentBalance").toString()
                                ).commit();
                                // The raw balance string is shown after a currency prefix, without
                                // the two-decimal formatting used when the profile loads.
                                dashboard.balance.setText("\u20b9 " +object.getString("currentBalance").toString());
                                try {
                                    ShowSnackbar(Message);
                                }catch (Exception ex){

                                }
                                // After a successful update, the dashboard for the user type
                                // replaces this form and the back stack is cleared, so Back does
                                // not return here. Once the user has left this form there is no
                                // context, and the screen the user went to stays.
                                if(getContext()==null){
                                    return;
                                }
                                // Only an exact "Retailer" user type gets the retailer dashboard;
                                // every other value gets the other dashboard.
                                if(userType.contentEquals("Retailer")){
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard)getContext()).clearBackstack();
                                }else{
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard)getContext()).clearBackstack();
                                }
                            }else if(responseCode.equals("Fail")){
                                // On "Fail" the server message is shown and the form stays, so the
                                // user can correct it and resubmit.
                                try {
                                    ShowSnackbar(Message);
                                }catch (Exception ex){

                                }
                            }


                        } catch (JSONException e1) {

                        }
                    }
                    @Override
                    public void onError(ANError anError) {

                        // On failure only the loader closes, so Submit can be pressed again.
                        loader.cancel();

                    }
                });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts are replaced over the whole inflated view tree once the host activity exists.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_profile, container, false);
        // Changes the app-wide SERIF default to the bundled font before the inputs are looked up.
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        companyNameInput=rootView.findViewById(R.id.fname);
        lastNameInput=rootView.findViewById(R.id.lname);
        mobileInput=rootView.findViewById(R.id.mobile);
        addressInput=rootView.findViewById(R.id.address);
        pinInput=rootView.findViewById(R.id.pin);
        submitButton=rootView.findViewById(R.id.submit);
        // The loader is a translucent, title-less dialog that is shown before each request and
        // cancelled in its callbacks.
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        stateSpinner=rootView.findViewById(R.id.state);
        citySpinner=rootView.findViewById(R.id.city);
        emailInput = rootView.findViewById(R.id.mail_id);
        rootLayout=rootView.findViewById(R.id.rl);
        linearLayout=rootView.findViewById(R.id.ll);
        panInput=rootView.findViewById(R.id.pan);
        emailPattern ="[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

        // The host activity is cast to Dashboard, so this fragment works only inside it; its
        // heading is replaced with this screen's title.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Update Profile");
        dashboard.heading.setTextSize(16);
        // Each value is null when its key is missing; the auth key is read under the key
        // "authoKey".
        preferences= getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);
        userType=preferences.getString("userType",null);

        // Without a network connection, no request is made, the loader is not shown and the form
        // stays empty.
        if(Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            GetProfileDetails();
        }else{
            ShowSnackbar("No Internet Connection.");
        }

        // Touching the background hides the keyboard; returning true consumes the touch.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        // Rebuilds the city spinner for the chosen state and preselects the saved city when it
        // belongs to that state.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                State state = (State) parent.getItemAtPosition(position);
                stateId=state.id;
                // The list is cleared rather than replaced once it exists.
                if(cities==null){
                    cities=new ArrayList<>();
                }else{
                    cities.clear();
                }
                // keep only the cities of the chosen state and find the saved city among them
                for(int i=0;i<cityStateIds.size();i++){
                    if(cityStateIds.get(i).contentEquals(state.id)){
                        String cId=cityIds.get(i);
                        String cName=cityNames.get(i);
                        cities.add(new City(cId,cName));
                        // The counter is incremented before the comparison, so the position is
                        // 1-based: if the saved city is the third match, selectedCityPosition is 3
                        // and the spinner selects index 2.
                        cityCounter++;
                        if(cId.contentEquals(savedCityId)){
                            selectedCityPosition=cityCounter;
                        }

                    }
                }
                // A new adapter is built on each state selection. Replacing the city adapter can
                // fire the city listener, which updates cityId.
                cityAdapter = new ArrayAdapter<City>(getContext(),R.layout.support_simple_spinner_dropdown_item, cities);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cityAdapter.notifyDataSetChanged();
                citySpinner.setAdapter(cityAdapter);
                citySpinner.setSelection(selectedCityPosition-1);
                // This repeats the selection above only when the saved position is within the
                // filtered list.
                if(selectedCityPosition<=cities.size()){
                    citySpinner.setSelection(selectedCityPosition-1);
                }

                // Both counters are reset so the next state selection counts from zero. If the
                // saved city was not found, selectedCityPosition stayed 0 during this pass.
                cityCounter=0;
                selectedCityPosition=0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // cityId follows whatever city is currently selected, including the entry chosen
                // after the adapter is replaced.
                City city = (City) parent.getItemAtPosition(position);
                cityId=city.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Reads every input, then checks them in order; the first failing check shows its message
        // and nothing is sent. The request goes out only when all checks pass and a network is
        // available.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                Utils.hideSoftKeyboard(getActivity());
                alternateNumber=mobileInput.getText().toString();
                companyName=companyNameInput.getText().toString();
                lastName=lastNameInput.getText().toString();
                address=addressInput.getText().toString();
                pincode=pinInput.getText().toString();
                emailId=emailInput.getText().toString();
                panNumber=panInput.getText().toString();
                if(companyName.length()==0){
                    msg="Please enter your first name.";
                    ShowSnackbar(msg);
                }
                else if(lastName.length()==0){
                    msg="Please enter your last name.";
                    ShowSnackbar(msg);
                }
                else if(alternateNumber.length()!=0&&alternateNumber.length()<10){
                    msg="Mobile no. should be of 10 digits.";
                    ShowSnackbar(msg);
                }else if(panNumber.length()==0){
                    msg="Please enter PAN number";
                    ShowSnackbar(msg);
                }else if(panNumber.length()!=0&&panNumber.length()<10){
                    msg="Please enter a valid PAN number";
                    ShowSnackbar(msg);
                }else if(emailId.length()==0){
                    msg="Please enter your email address.";
                    ShowSnackbar(msg);
                }else if (!emailId.matches(emailPattern)) {
                    msg="Invalid email address.";
                    ShowSnackbar(msg);
                    // If Email is not valid
                    loader.cancel();
                }else if(address.length()==0){
                    msg="Please enter address.";
                    ShowSnackbar(msg);
                }else if(pincode.length()==0){
                    msg="Please enter pin number.";
                    ShowSnackbar(msg);
                }else if(pincode.length()<6){
                    msg="The Pin number must be at least 6 characters in length.";
                    ShowSnackbar(msg);
                }else{
                    // The network is checked again at submit time, because the connection may have
                    // changed since the profile was loaded.
                    if(Utils.isNetworkConnectedAvail(getContext())){
                        loader.show();
                        update_profile();
                    }else{
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        // The listeners are attached before the view is returned, but the spinner lists fill only
        // when the profile response arrives.
        return rootView;
    }
}
