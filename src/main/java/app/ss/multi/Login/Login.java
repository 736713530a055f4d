/*
 * Reads the mobile number and password, checks them locally and checks the network, then posts
 * them with the device id to the Login endpoint. This request carries no Authentication header;
 * the authoKey saved from its reply is the header value the later screens send. On "Success",
 * saveSession writes the session keys and lists to preferences and the operators to DB before
 * Dashboard is opened. Login then finishes, so Back from Dashboard does not return to it. The
 * loader shown on submit is closed in both request callbacks.
 */
package app.ss.multi.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.DB;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen. It logs the user in, keeps the session and the lists the other screens read in
 * the "Mypreference" preferences, stores the operators in DB and opens Dashboard.
 */
public class Login extends AppCompatActivity {

    /**
     * cl is the view the snackbar is attached to.
     */
    LinearLayout cl;
    EditText mobileInput, passwordInput;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;

    /**
     * This builds the same custom snackbar as the plan screen, but the view is inflated from the
     * application context.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView oldText = layout.findViewById(R.id.snackbar_text);
        oldText.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(text);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    private void login(String mobileNumber, String password) {
        JSONObject mainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("password", password);
            // The device id is the ANDROID_ID value returned by Utils.getDeviceID.
            jsonObject.put("deviceId", Utils.getDeviceID(getApplicationContext()));
            mainObject.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.Login);

        AndroidNetworking.post(url)
                .addJSONObjectBody(mainObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // If "Multi" is missing, getJSONObject throws and the catch only logs
                            // it, so nothing is shown after the loader closes.
                            JSONObject multi = response.getJSONObject("Multi");
                            // Any value other than "Success" shows the server Message.
                            if (multi.getString("response").equals("Success")) {
                                // The session is saved before Dashboard starts so Dashboard can
                                // read it. If saveSession throws, Dashboard is not opened and the
                                // login screen stays.
                                saveSession(multi);
                                startActivity(new Intent(Login.this, Dashboard.class));
                                finish();
                            } else {
                                ShowSnackbar(multi.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        ShowSnackbar("Unable to reach the server.");
                    }
                });
    }

    private void saveSession(JSONObject multi) throws JSONException {
        // Each of these keys must be in the reply, because getString throws on a missing one. That
        // would happen before commit, so no value would be saved.
        String[] keys = {"userId", "tokenNumber", "authoKey", "userType", "parentId", "companyName",
                "currentBalance", "utilityBalance", "commissionType", "outletId"};
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.putString(key, multi.getString(key));
        }
        // The lists are stored as JSON text, so a reader has to parse them again with JSONArray.
        editor.putString("bank_array", multi.getJSONArray("bank_array").toString());
        editor.putString("acc_array", multi.getJSONArray("acc_array").toString());
        editor.putString("holiday_array", multi.getJSONArray("holiday_array").toString());
        // commit writes synchronously, so the values are stored before the operators are written
        // and before Dashboard opens. If the "operator" array is missing, the preferences are
        // already saved but DB keeps its old rows.
        editor.commit();
        new DB(getApplicationContext()).replaceOperators(multi.getJSONArray("operator"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts(findViewById(android.R.id.content));
        loader = new CustomLoader(Login.this, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        cl = findViewById(R.id.cl);
        mobileInput = findViewById(R.id.mobile);
        passwordInput = findViewById(R.id.password);
        submitButton = findViewById(R.id.submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Login.this);
                // Only the mobile number is trimmed; the password is sent exactly as typed.
                String mobileNumber = mobileInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // The checks run in order (empty mobile, empty password, no network), and only the
                // first failure is shown.
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (password.length() == 0) {
                    ShowSnackbar("Please enter password.");
                } else if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                    loader.show();
                    login(mobileNumber, password);
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
    }
}
