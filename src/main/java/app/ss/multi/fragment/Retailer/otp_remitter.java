/*
 * Validates a remitter's one-time password with the server. onCreateView loads the saved session
 * values and wires the submit button. A click checks that the field is filled and the network is
 * up, shows the loader and calls submit. submit posts the OTP inside a "Multi" object. The reply
 * callback closes the loader, then either moves the Dashboard on to remitter_number or shows the
 * server's message.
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

import org.json.JSONException;
import org.json.JSONObject;

public class otp_remitter extends Fragment
{
    View rootView;
    CustomLoader loader;
    RelativeLayout snackbarAnchor;
    Button submitButton;
    EditText otpField;
    String userId;
    String tokenNumber;
    String otp;
    String authKey;
    SharedPreferences preferences;
    String remitterId;
    public otp_remitter(){}
    /**
     * Shows msg in a long Snackbar on the root RelativeLayout. It hides the default text view and
     * inserts the inflated snackbar_custom view at index 0, so msg appears centred and white over
     * the standard bar.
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
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_otp,container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        otpField = rootView.findViewById(R.id.otp);
        submitButton = rootView.findViewById(R.id.submit_login);
        snackbarAnchor = rootView.findViewById(R.id.rl);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Each value defaults to null. JSONObject.put removes a key whose value is null, so a
        // missing preference is left out of the request body rather than sent as null.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId =preferences.getString("remId",null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty entry is refused; any non-empty text of any length is sent as the
                // OTP.
                otp = otpField.getText().toString();
                if(otp.length() == 0){
                    ShowSnackbar("Please enter otp.");
                }
                else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader stays up until onResponse or onError cancels it.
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
    private void submit(){
        JSONObject jo = new JSONObject();
        JSONObject row = new JSONObject();
        try {
            row.put("userId",userId);
            row.put("remitterId",remitterId);
            // The mobile number comes from the static field getmobile of remitter_registration, so
            // it holds whatever that class last stored there.
            row.put("remitterMobile",remitter_registration.getmobile);
            row.put("otp",otp);
            row.put("tokenNumber",tokenNumber);
            jo.put("Multi",row);
        } catch (JSONException e){e.printStackTrace();}

        // The URL is http + server + "/" + folder + "/" + RemitterValidation, all from string
        // resources; no slash is added between the http and server parts.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+
                getString(R.string.folder)+"/"+getString(R.string.RemitterValidation))
                .addJSONObjectBody(jo)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Closed for every reply, whatever it holds.
                        loader.cancel();
                        try {
                            JSONObject obj;
                            if (response.has("Multi")) {
                                obj = new JSONObject(response.toString());
                                JSONObject getObj = obj.getJSONObject("Multi");
                                // getString throws JSONException if "response" or "Message" is
                                // missing. The empty catch below then drops the reply without
                                // showing anything.
                                String strresponse = getObj.getString("response");
                                String msg = getObj.getString("Message");
                                // Only the exact strings "Success" and "Fail" are acted on; any
                                // other value leaves the screen as it is.
                                if (strresponse.equals("Success")) {
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                        // Both steps share one try, so an exception while showing
                                        // the message also skips the switch to remitter_number,
                                        // and nothing is reported.
                                        remitter_number remitter_number = new remitter_number();
                                         ((Dashboard)getActivity()).load_firstfragment(remitter_number);
                                    } catch (Exception e) {
                                    }
                                } else if (strresponse.equals("Fail")) {
                                    loader.cancel();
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
                        // A failed request only closes the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }
}
