/*
 * Lets a retailer submit a complaint, optionally tied to the recharge id passed in the fragment
 * arguments, and posts it to the server. onCreateView reads the session values from shared
 * preferences and wires the submit button. The button checks that the text is not empty and that
 * the network is up, then calls complain(). complain() sends the JSON request. On a "Success"
 * reply it stores and shows the returned balances, shows the message and opens the recharge
 * history screen; on "Fail" it only shows the message.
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

public class complain_retailer extends Fragment {
EditText complainInput;
Button submitButton;
/**
 * Captured on each submit click and read later by complain(), so the request body holds the text
 * as it was when the button was pressed.
 */
String complainText; 
RelativeLayout complainLayout;
View complainView;
Dashboard dashboard;
CustomLoader loader;
SharedPreferences preferences;
/**
 * Read from preferences on every view creation; rechargeId stays null when the fragment is opened
 * without arguments.
 */
String userId, tokenNumber, authKey, rechargeId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
    complainView=inflater.inflate(R.layout.complain,container,false);
    ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
    complainInput=complainView.findViewById(R.id.complain);   
    submitButton=complainView.findViewById(R.id.submit);
    loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
    complainLayout=complainView.findViewById(R.id.rl);
    // The hosting activity must be a Dashboard, since its heading and balance views are used
    // directly; any other host fails this cast.
    dashboard=(Dashboard)getActivity();
    dashboard.heading.setText("Complain");
    dashboard.heading.setTextSize(16);
    if(getArguments()!=null)
    {
    rechargeId=getArguments().getString("recharge_id");
    }
    // The same "Mypreference" store holds the session keys read here and the balances written
    // after a successful complaint; a missing key gives null.
    preferences=getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
    userId=preferences.getString("userId", null);
    tokenNumber=preferences.getString("tokenNumber", null);
    authKey=preferences.getString("authoKey", null);

    submitButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
            complainText=complainInput.getText().toString();
            // The keyboard is hidden first so it does not cover the snackbar shown on either
            // branch below.
            Utils.hideSoftKeyboard(getActivity());
            // Only a zero-length string is rejected; text made only of spaces passes and is sent.
            if(complainText.length()==0)
            {
            	ShowSnackbar("Please enter complain.");	
            }
            else
            {
                loader.show();
    			Boolean connected=Utils.isNetworkConnectedAvail(getContext());
                if(connected)
                {
              loader.show();
              complain();
                }
                else
                {
                    // The loader shown just above is dismissed here because no request will be
                    // made to close it.
                    loader.cancel();
           		ShowSnackbar("No Internet Connection");	
                }

            }

    		}
    	});
    return complainView;
    }


    /**
     * Builds a long snackbar on complainLayout whose default text is hidden and whose content is a
     * custom layout inserted at index 0, so the alert appears centred in white.
     */
    private void ShowSnackbar(String alert)
    {
    Snackbar snackbar = Snackbar.make(complainLayout,"", Snackbar.LENGTH_LONG);
    Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
    TextView textView = snackbarView.findViewById(app.ss.multi.R.id.snackbar_text);
    textView.setVisibility(View.INVISIBLE);
    LayoutInflater mInflater = LayoutInflater.from(getContext()) ;
    View snackView = mInflater.inflate(app.ss.multi.R.layout.snackbar_custom, null);

    ImageView imageView = snackView.findViewById(app.ss.multi.R.id.image);
    TextView textViewTop = snackView.findViewById(app.ss.multi.R.id.tv);
    textViewTop.setText(alert);
    textViewTop.setGravity(Gravity.CENTER);
    textViewTop.setTextColor(Color.WHITE);
    snackbarView.setPadding(10, 0,0,0);
    snackbarView.addView(snackView, 0);
    snackbar.show();
    }

   @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view exists, so the font replacement reaches every view in this fragment's
        // tree.
        ReplaceFont.replaceFonts((ViewGroup)this.getView());      
    }

   /**
    * Wraps userId, rechargeId, the complaint text and tokenNumber in a "Multi" object and posts it
    * with authKey in the Authentication header; the reply is handled asynchronously in the
    * listener below.
    */
   private void complain()
    {
    JSONObject jsonObject=new JSONObject();
    JSONObject jsonObject1=new JSONObject();
    try {  	
    	jsonObject1.put("userId",userId);
      jsonObject1.put("rechargeId",rechargeId);
      jsonObject1.put("complain",complainText);
    	jsonObject1.put("tokenNumber",tokenNumber);
    	jsonObject.put("Multi",jsonObject1);
       } catch (JSONException e) {
 
       e.printStackTrace();
      }
    AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddComplains))
    .addJSONObjectBody(jsonObject) // posting json
    .addHeaders("Authentication",authKey)
    .setTag("test")
    .setPriority(Priority.MEDIUM)
    .build()
    .getAsJSONObject(new JSONObjectRequestListener() {
     
     @Override
     public void onResponse(JSONObject response) {
     // The loader is dismissed before parsing, so it closes on every reply, including replies
     // without a "Multi" object, which are otherwise ignored.
     loader.cancel();    



	if(response.has("Multi")==true){
    try {
    JSONObject jsonObject=new JSONObject(response.toString());
    JSONObject mainObject=jsonObject.getJSONObject("Multi");
    String status=mainObject.getString("response");
    // Status strings are compared exactly; any value other than "Success" or "Fail" produces no
    // visible effect.
    if (status.equals("Success")) {
           String Msg= mainObject.getString("Message");
            // commit() writes synchronously, so the new balances are in preferences before the
            // history screen opens.
            preferences.edit().putString("currentBalance", mainObject.getString("currentBalance").toString())
            .putString("utilityBalance", mainObject.getString("utilityBalance").toString())
            .commit();
            // Balances are shown with two decimals, so "125.5" is displayed as "125.50".
            dashboard.balance.setText(String.format("%.2f",Float.parseFloat(mainObject.getString("currentBalance").toString())));
            dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(mainObject.getString("utilityBalance").toString())));
             // Any exception raised while showing the snackbar is swallowed so the navigation
             // below still runs.
             try { 
              ShowSnackbar(Msg);
                  } catch(Exception e) {}
              // The reply can arrive after the fragment is detached; getContext() is then null and
              // navigation is skipped.
              if (getContext() != null) {
                  ((Dashboard)getContext()).load_fragment(new frag_recharge_history_retailer());
              }
              }
    else if(status.equals("Fail"))
    {
              String Msg= mainObject.getString("Message");
               try { 
              ShowSnackbar(Msg);
                  } catch(Exception e) {}
    }
    } catch (JSONException d) {
    }
    }
    }
     
     @Override
     public void onError(ANError error) {
     // A network or HTTP error only closes the loader; the user gets no message and the text stays
     // in the field for another try.
     loader.cancel();
     }
    });
    }

 
}
