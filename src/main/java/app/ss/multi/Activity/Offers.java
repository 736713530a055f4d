/*
 * Fetches offers as soon as the screen opens: onCreate reads the three Intent extras and the saved
 * session, shows the loader and calls get_offers. The reply is parsed with Browse_Plans.read_plans
 * into offerList and shown through browse_plans_adapter, which receives requestFrom as its
 * recharge type. A "Fail" reply shows its Message in messageView instead. Both request callbacks
 * close the loader that onCreate opened.
 */
package app.ss.multi.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.adapters.Retailer.browse_plans_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers for one mobile number and operator. A row click fills the amount of the screen named by
 * requestFrom and closes this screen.
 */
public class Offers extends AppCompatActivity {

    /**
     * messageView stays hidden unless the server answers "Fail".
     */
    RecyclerView recyclerView;
    TextView messageView;
    ArrayList<HashMap<String, String>> offerList = new ArrayList<HashMap<String, String>>();
    /**
     * requestFrom is handed to the adapter: "prepaid" makes a row fill prepaid.amount, and any
     * other value fills dth.amount.
     */
    String mobileNumber, operatorId, requestFrom;
    String userId, tokenNumber, authKey;
    SharedPreferences preferences;
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts(findViewById(android.R.id.content));

        recyclerView = findViewById(R.id.rv);
        messageView = findViewById(R.id.message);
        recyclerView.setLayoutManager(new LinearLayoutManager(Offers.this));
        // The loader cannot be dismissed by the user, so only the callbacks of get_offers close
        // it.
        loader = new CustomLoader(Offers.this, android.R.style.Theme_Translucent_NoTitleBar);

        mobileNumber = getIntent().getStringExtra("mobile_no");
        operatorId = getIntent().getStringExtra("operator_id");
        requestFrom = getIntent().getStringExtra("requestFrom");

        preferences = getSharedPreferences("Mypreference", MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // The loader is shown before the request starts, so it covers the list while offers load.
        loader.show();
        get_offers();
    }

    private void get_offers() {
        // The request body has the shape {"Multi": {userId, mobileNumber, operatorId,
        // tokenNumber}}.
        JSONObject main_object = new JSONObject();
        JSONObject json_object = new JSONObject();

        try {
            json_object.put("userId", userId);
            json_object.put("mobileNumber", mobileNumber);
            json_object.put("operatorId", operatorId);
            json_object.put("tokenNumber", tokenNumber);
            main_object.put("Multi", json_object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is the same URL scheme as PlanList, ending in the OfferList resource, with the
        // saved key sent in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OfferList))
                .addJSONObjectBody(main_object)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closing the loader first means it also closes for replies without
                        // "Multi" or with a parse error.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject json_object = jsonObject.getJSONObject("Multi");
                                String resp = json_object.getString("response");
                                if (resp.equals("Success")) {
                                    // This reuses the plan parser, so offers need the same four
                                    // recharge_* keys and offerList is cleared before it is
                                    // refilled.
                                    Browse_Plans.read_plans(json_object.getJSONArray("data"), offerList);
                                    // A new adapter is built for each successful reply, holding
                                    // offerList by reference.
                                    browse_plans_adapter adapter = new browse_plans_adapter(Offers.this, offerList, requestFrom);
                                    recyclerView.setAdapter(adapter);
                                } else if (resp.equals("Fail")) {
                                    // Any response other than "Success" or "Fail" changes nothing
                                    // on screen.
                                    messageView.setText(json_object.getString("Message"));
                                    messageView.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed request only closes the loader, leaving an empty list.
                        loader.cancel();
                    }
                });
    }
}
