/*
 * Collects a remitter's mobile number, name, surname and pincode, and posts them with the stored
 * user id and token to the remitter-registration endpoint. onCreateView inflates the form, reads
 * the session values from the "Mypreference" shared preferences and wires the submit button. The
 * click handler reads the inputs, checks them in order, and only then shows the loader and calls
 * submit. On a "Success" reply the returned remitter id is saved under "remId" and the host
 * Dashboard loads the OTP screen; a "Fail" reply only shows the server's message.
 */
package app.ss.multi.fragment.Retailer;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class remitter_registration extends Fragment {

    EditText mobileInput;
    Button submitButton;
    EditText nameInput;
    EditText surnameInput;
    EditText pincodeInput;
    CustomLoader loader;
    LinearLayout snackbarContainer;
    SharedPreferences preferences;
    String userId;
    String authKey;
    String tokenNumber;
    String remitterId;
    /**
     * Static, so the last entered mobile number stays on the class after this fragment instance is
     * gone; submit sends it as remitterMobile.
     */
    public static String getmobile;
    String remitterName;
    String remitterSurname;
    String pincode;
    View rootView;
    Dashboard dashboard;

    // Shows a snackbar with a custom layout in place of the default text view
    private void ShowSnackbar(String message){
        // The snackbar is anchored to the form's rl container with empty text; the custom view
        // inflated below is inserted at index 0, so it comes before the hidden default text view
        // in the layout.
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
     * Wraps the fields in a body of the form {"Multi": {userId, remitterMobile, remitterName,
     * remitterSurname, pincode, tokenNumber}}, so it must run after the click handler has copied
     * the inputs into those fields.
     */
    private void submit(){
        JSONObject jsonObject = new JSONObject();
        JSONObject sub_Obj = new JSONObject();

        // A JSONException is only printed, and the request still goes out with whatever was put
        // before the failure.
        try {
            sub_Obj.put("userId",userId);
            sub_Obj.put("remitterMobile",getmobile);
            sub_Obj.put("remitterName",remitterName);
            sub_Obj.put("remitterSurname",remitterSurname);
            sub_Obj.put("pincode",pincode);
            sub_Obj.put("tokenNumber",tokenNumber);

            jsonObject.put("Multi",sub_Obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins the http, server, folder and RemitterRegister string resources, with a
        // slash after server and after folder; authKey from preferences travels in the
        // Authentication header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RemitterRegister))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader shown by the click handler is dismissed first, before any
                        // parsing that could throw, so it never stays on screen after a reply.
                        loader.cancel();
                        try {
                            // The reply must hold a Multi object with response and Message
                            // strings; if either is missing, the JSONException is swallowed and
                            // nothing is shown.
                            JSONObject json = new JSONObject(response.toString());
                            JSONObject objectResponse = json.getJSONObject("Multi");
                            String status = objectResponse.getString("response");
                            String message = objectResponse.getString("Message");
                            // Only the exact strings Success and Fail are handled; any other
                            // status leaves the screen as it is, with no message.
                            if(status.equals("Success")){
                                JSONObject data = objectResponse.getJSONObject("data");
                                JSONObject remitterObject = data.getJSONObject("remitter");
                                String id = remitterObject.getString("id");
                                // commit writes synchronously, so remId is stored before the next
                                // screen is loaded.
                                preferences.edit().putString("remId",id).commit();
                                // Any exception from showing the snackbar is swallowed so the
                                // screen change below still runs.
                                try {
                                    ShowSnackbar(message);
                                }catch (Exception e){

                                }
                                // The host activity must be a Dashboard for this cast to succeed.
                                // Once the user has left this screen there is none, and no screen
                                // change.
                                otp_remitter otp = new otp_remitter();
                                if (getActivity() != null) {
                                    ((Dashboard)getActivity()).load_fragment(otp);
                                }
                            }
                            else if(status.equals("Fail")) {
                                try {
                                    ShowSnackbar(message);
                                }catch (Exception e){

                                }
                            }

                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // A network or server error only dismisses the loader; the user sees no
                        // message.
                        loader.cancel();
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
        rootView = inflater.inflate(R.layout.remitter_registration,container,false);
        mobileInput = rootView.findViewById(R.id.rem_no);
        nameInput = rootView.findViewById(R.id.rem_name);
        surnameInput = rootView.findViewById(R.id.rem_sname);
        pincodeInput = rootView.findViewById(R.id.rem_pin);
        submitButton = rootView.findViewById(R.id.submit);
        snackbarContainer = rootView.findViewById(R.id.rl);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // The host activity is cast to Dashboard, so any other host throws ClassCastException
        // here; the heading is reset each time the view is created.
        dashboard=((Dashboard)getActivity());
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Each value is null if it was never stored, and is used as is in the request.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        remitterId = preferences.getString("remId",null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are read on every tap, so after a failed check the user can edit a
                // field and tap again to resend fresh values.
                getmobile = mobileInput.getText().toString();
                remitterName = nameInput.getText().toString();
                pincode = pincodeInput.getText().toString();
                remitterSurname = surnameInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // The checks run in form order and stop at the first empty field; only the length
                // is tested, so a single space passes. For example, mobile "9" with an empty name
                // shows "Please enter name."
                if (0 >= getmobile.length()) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (0 >= remitterName.length()) {
                    ShowSnackbar("Please enter name.");
                } else if (0 >= remitterSurname.length()) {
                    ShowSnackbar("Please enter surname.");
                }
                else if (0 >= pincode.length()) {
                    ShowSnackbar("Please enter pincode.");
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
