/*
 * Requests a one-time code for outlet registration and submits it, then moves to the screen named
 * by the "_from" argument. onCreateView loads the stored credentials and calls getotp at once, and
 * the resend button repeats that call behind the loader. Submit reads the typed code into otp and
 * calls submit, which posts it. On success submit stores the returned outletId and loads the
 * electricity or remitter_number fragment through the host Dashboard. The back key replaces this
 * screen with the retailer dashboard and clears the back stack.
 */
package app.ss.multi.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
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

public class otp_outletid extends Fragment
{

    View rootView;
    EditText otpInput;
    Button submitButton;
    ImageView resendButton;
    RelativeLayout snackbarParent;
    SharedPreferences preferences;
    CustomLoader loader;
    /**
     * otp is set by each submit click before submit() runs. source is read once from the "_from"
     * argument and chooses the next screen.
     */
    String userId,tokenNumber,authKey,otp,source;

    public otp_outletid() {
    }




    /**
     * Same custom snackbar as elsewhere, anchored to snackbarParent.
     */
    private void ShowSnackbar(String text)
    {
        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout)snackbar.getView();
        // Hide the default snackbar text and show the custom layout instead
        TextView snackbarText = layout.findViewById(R.id.snackbar_text);
        snackbarText.setVisibility(View.INVISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View snackView = layoutInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image=snackView.findViewById(R.id.image);
        TextView textView = snackView.findViewById(R.id.tv);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackView,0);
        snackbar.show();
    }

    /**
     * Posts {"Multi":{userId, tokenNumber}} to the OutletOtp endpoint with authKey in the
     * Authentication header.
     */
    private void getotp()
    {
        JSONObject parent = new JSONObject();
        JSONObject object = new JSONObject();
        try
        {
            object.put("userId",userId);
            object.put("tokenNumber",tokenNumber);

            parent.put("Multi", object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OutletOtp))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            if(response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res=jsonObject.getString("response");
                                String msg=jsonObject.getString("Message");

                                // Success and Fail both fall through to the cancel and snackbar
                                // below; any other response value returns without either. On
                                // Success, if the first cancel throws, the method returns before
                                // the message is shown.
                                if(res.equals("Success"))
                                {
                                    try
                                    {
                                        loader.cancel();
                                    }
                                    catch (Exception e)
                                    {
                                        return;
                                    }
                                }
                                else if(!res.equals("Fail"))
                                {
                                    return;
                                }
                                // Reached for both Success and Fail, so on Success the loader is
                                // cancelled a second time.
                                loader.cancel();
                                try
                                {
                                    ShowSnackbar(msg);
                                }
                                catch (Exception e)
                                {

                                }
                            }

                        } catch (JSONException e)
                        {

                        }
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        loader.cancel();
                    }
                });
    }



    /**
     * Posts {"Multi":{userId, otp, tokenNumber}} to the OutletRegister endpoint, using the code
     * captured at click time.
     */
    private void submit()
    {
        JSONObject parent = new JSONObject();
        JSONObject object = new JSONObject();
        try
        {
            object.put("userId",userId);
            object.put("otp",otp);
            object.put("tokenNumber",tokenNumber);

            parent.put("Multi", object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OutletRegister))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            if(response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res=jsonObject.getString("response");
                                String msg=jsonObject.getString("Message");

                                if(res.equals("Success"))
                                {
                                    try
                                    {
                                        // Shown first, so the message still appears when outletId
                                        // is absent. In that case nothing is saved, no screen
                                        // change happens and the catch closes the loader.
                                        ShowSnackbar(msg);

                                        String outletId=jsonObject.getString("outletId");
                                        // commit writes the id synchronously, so it is saved
                                        // before any fragment change below.
                                        preferences.edit().putString("outletId",outletId).commit();
                                        loader.cancel();


                                        // Exact matches only: "electricity" loads electricity and
                                        // "moneyTRansfer", spelled as here, loads remitter_number,
                                        // both through load_firstfragment. Any other value saves
                                        // the id and stays on this screen. A null source throws,
                                        // and the catch closes the loader.
                                        if(source.contentEquals("electricity"))
                                        {
                                            electricity frag = new electricity();
                                            ((Dashboard) getActivity()).load_firstfragment(frag);
                                        }
                                        else if(source.contentEquals("moneyTRansfer"))
                                        {
                                            remitter_number frag = new remitter_number();
                                            ((Dashboard) getActivity()).load_firstfragment(frag);
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        // Any exception in the success path ends here, such as a
                                        // missing outletId or a failed snackbar, and the loader is
                                        // closed.
                                        loader.cancel();
                                    }
                                }
                                else if(res.equals("Fail"))
                                {
                                    loader.cancel();
                                    try
                                    {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                }
                            }

                        } catch (JSONException e)
                        {

                        }
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        loader.cancel();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, when getView returns the inflated layout.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.outlet_otp,container,false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");


        otpInput=rootView.findViewById(R.id.otp);
        submitButton=rootView.findViewById(R.id.submit_login);
        resendButton=rootView.findViewById(R.id.resend);
        snackbarParent=rootView.findViewById(R.id.rl);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);


        // The first code is requested as soon as the view is built, without showing the loader;
        // resend shows it first.
        getotp();


        // Read after getotp has already been sent; only submit's success branch uses it.
        source=getArguments().getString("_from");

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                otp=otpInput.getText().toString();

                // Only emptiness is checked; the text is sent as typed.
                if(otp.length()==0)
                {
                    ShowSnackbar("Please enter otp.");
                }
                else
                {
                    // The connectivity check applies to submit only; resend calls getotp without
                    // it.
                    if(Utils.isNetworkConnectedAvail(getContext())==true)
                    {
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




        resendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loader.show();
                getotp();
            }
        });



        // Back key returns to the retailer dashboard
        rootView.setFocusableInTouchMode(true);
        // The root must hold focus for its key listener to receive the back key.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Reacting only to ACTION_DOWN handles each press once. Returning true consumes
                // it, so the activity's default back handling does not run; other keys return
                // false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Loads the retailer dashboard, then clears the host's back stack, so back
                    // cannot return to this screen.
                    Dashboard_frag_retailer frag = new Dashboard_frag_retailer();
                    ((Dashboard) getActivity()).load_fragment(frag);
                    ((Dashboard) getContext()).clearBackstack();
                    return true;
                }

                return false;
            }
        });

        return rootView;
    }
}
