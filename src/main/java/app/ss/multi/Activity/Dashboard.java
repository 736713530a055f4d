/*
 * Main screen after login: it loads the saved session from the "Mypreference" shared preferences,
 * shows the current and utility balances, and shows the side-menu entries that match the stored
 * user type. Each menu tap swaps a screen into the single frame. Tapping the balance area sends a
 * POST to the balance endpoint. A result from an external UPI payment app arrives in
 * onActivityResult, is parsed there, and is posted to the UPI response endpoint; a Success reply
 * updates both the stored and the displayed balance. These paths share the preferences object, the
 * session fields read in onCreate (userId, authoKey, tokenNumber) and the balance views, so
 * onCreate must run before any request. Logout goes through a confirmation dialog class nested in
 * this activity.
 */
package app.ss.multi.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.Login.Login;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.fragment.APIuser.Dashboard_frag_api;
import app.ss.multi.fragment.APIuser.operator_code;
import app.ss.multi.fragment.Retailer.Dashboard_frag_retailer;
import app.ss.multi.fragment.Retailer.complaint_list_retailer;
import app.ss.multi.fragment.Retailer.frag_recharge_history_retailer;
import app.ss.multi.fragment.Retailer.operators_commission;
import app.ss.multi.fragment.common.addmoney;
import app.ss.multi.fragment.common.bRcvd_report;
import app.ss.multi.fragment.common.bank_details;
import app.ss.multi.fragment.common.change_password;
import app.ss.multi.fragment.common.contact_us;
import app.ss.multi.fragment.common.feedback;
import app.ss.multi.fragment.common.frag_sendpayment_request;
import app.ss.multi.fragment.common.ledger_report_;
import app.ss.multi.fragment.common.margin_rate_;
import app.ss.multi.fragment.common.messages;
import app.ss.multi.fragment.common.update_profile;
import app.ss.multi.fragment.others.Dashboard_frag_other;
import app.ss.multi.fragment.others.add_member;
import app.ss.multi.fragment.others.bTransfer_report;
import app.ss.multi.fragment.others.complain_other;
import app.ss.multi.fragment.others.frag_receivedpayment_request_other;
import app.ss.multi.fragment.others.frag_user_list;
import app.ss.multi.fragment.others.member_recharge_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class Dashboard extends AppCompatActivity {

    /**
     * Logout confirmation dialog, created in onCreate before any listener is attached to its
     * buttons.
     */
    private AlertDialog dialog;
    /**
     * Root layout used as the snackbar anchor; it is only assigned in onCreate, so ShowSnackbar
     * needs onCreate to have run first.
     */
    public ConstraintLayout cl;
    /**
     * Builds a long snackbar with empty stock text, hides the stock text view and inserts a custom
     * layout at index 0 of the snackbar view, so the message shows centered in white in front of
     * the other children.
     */
    private void ShowSnackbar(String result) {
        Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView oldtv = layout.findViewById(R.id.snackbar_text);
        oldtv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View snackview = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = snackview.findViewById(R.id.image);
        TextView textViewTop = snackview.findViewById(R.id.tv);
        textViewTop.setText(result);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackview, 0);
        snackbar.show();
    }

    // add balance UPI
    private void add_balanceUPI(String transactionID, String refID,String status,String responseString){

        // Device id and the "oid" token are read at call time rather than cached, so they reflect
        // the latest stored values.
        String deviceID=Utils.getDeviceID(getApplicationContext());
        // With org.json, putting a null value removes the key, so when "oid" was never stored the
        // body simply has no tokenId field.
        String otpNumberHolder= preferences.getString("oid",null);
        JSONObject main_object=new JSONObject();
        JSONObject json_object=new JSONObject();

        try {

            json_object.put("userId",userId);
            json_object.put("referenceNumber",transactionID); //txnId
            json_object.put("tokenId",otpNumberHolder);
            // The amount comes from a static field on the add-money screen, so it holds whatever
            // that screen last stored before the payment app was launched.
            json_object.put("amount", addmoney.get_amount);
            json_object.put("paymentStatus",status);
            json_object.put("deviceId",deviceID);
            json_object.put("responseString",responseString);
            json_object.put("tokenNumber",tokenNumber);

            // Requests and replies both wrap their fields in a "Multi" object; the reply handler
            // looks for the same wrapper.
            main_object.put("Multi",json_object);

            Log.d("kok--json-",main_object+"==");


        }catch (JSONException e){

            e.printStackTrace();
        }



        // The URL is built as scheme + server + "/" + folder + "/" + endpoint, all from string
        // resources; get_bal uses the same pattern with another endpoint.
        String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UpiResponse);

        Log.d("kok---","=="+url);


        //Enqueue the request
        AndroidNetworking.post(url)
                .addJSONObjectBody(main_object)
                .addHeaders("Authentication",authoKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // Runs on every HTTP success. The reply only changes the UI when it carries a
                    // "Multi" object whose "response" is exactly "Success" or "Fail".
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("kok---","=="+response);
                        // Closed for every reply, whatever it holds.
                        loader.cancel();
                        try{
                            // A reply without "Multi" is ignored apart from the loader being
                            // closed.
                            if (response.has("Multi")){
                                JSONObject jsonObject=new JSONObject(response.toString());
                                JSONObject json_object=jsonObject.getJSONObject("Multi");
                                String resp=json_object.getString("response");
                                if (resp.contentEquals("Success")){
                                    // The new balance is stored as a string with a synchronous
                                    // commit, so the next onCreate shows it even if the server is
                                    // not asked again.
                                    preferences.edit().putString("currentBalance",json_object.getString("currentBalance").toString()).commit();
                                    // Two-decimal display, e.g. a currentBalance of "1234.5" is
                                    // shown as "1234.50"; a value that is not numeric throws
                                    // NumberFormatException, which is not caught here.
                                    float afterupdate = Float.parseFloat(json_object.getString("currentBalance").toString());
                                    balance.setText(String.format("%.2f",afterupdate));
                                    String resultt=json_object.getString("Message");

                                    ShowSnackbar(resultt);
                                    loader.cancel();
                                }

                                else if (resp.contentEquals("Fail")){
                                    loader.cancel();
                                    String resultt=json_object.getString("Message");

                                    ShowSnackbar(resultt);
                                }

                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }



                    }


                    // On a network or HTTP error the loader is closed and nothing else changes, so
                    // the shown balance stays at its previous value.
                    @Override
                    public void onError(ANError error) {
                        Log.d("kok---","=="+error);
                        loader.cancel();
                    }
                });



    }




    /**
     * Full-screen logout dialog. Its views are held in static fields, so each new instance
     * overwrites them and the activity reaches the buttons through those fields.
     */
    public static class AlertDialog extends Dialog {

        public static GifImageView loader;
        public static Button ok,cancel;
        public static RelativeLayout rl,close;



        /**
         * The theme comes from the caller; the activity passes a translucent no-title theme so the
         * dialog layout covers the whole screen.
         */
        public AlertDialog(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.dialog_logout);
            ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/open-sans.regular.ttf");
            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            loader = findViewById(R.id.loader);
            rl = findViewById(R.id.rl);
            close = findViewById(R.id.close_btn);

        }

    }



    /**
     * Drawer and header views shared by the click handlers and the network callbacks.
     */
    public DrawerLayout sidemenu;
    public TextView heading,balance,ubalance;
    /**
     * Side-menu entries; onCreate decides which ones become visible based on the user type.
     */
    RelativeLayout menuLayout,balanceLayout;
    LinearLayout homeLayout,ledgerReportLayout,rechargeReportLayout,msgLayout,paymentReqLayout,memberRechargeReportLayout,addMoneyLayout,commissionRateLayout,
            complainListRetLayout, updateProfileLayout,feedbackLayout,changePasswordLayout,contactUsLayout,logoutLayout,sendPaymentRequestLayout,receivedPaymentRequestLayout,memberRegLayout,memberListLayout,
            complaintOtherLayout,operatorsCommLayout,operatorCodeLayout,bankDetailLayout,balanceTransferredLayout,rcvdBalanceLayout,shareAppLayout;

    RelativeLayout drawerLayout;

    /**
     * Small spinner that takes the place of the balance box while get_bal is in flight.
     */
    ProgressBar smallLoader;
    LinearLayout balanceBoxLayout;
    SharedPreferences preferences;
    /**
     * Session values cached from preferences in onCreate; any of them is null if its key was never
     * stored.
     */
    String companyName,currentBalance,utilityBalance,userType,authoKey,userId,tokenNumber;
    /**
     * Full-screen loader shown before add_balanceUPI is called and cancelled in both of that
     * request's callbacks.
     */
    CustomLoader loader;
    /**
     * Replaces the frame without an animation and without adding to the back stack. It is used for
     * home screens, so a back press on home reaches onBackPressed with an empty stack.
     */
    public void load_firstfragment(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Utils.hideSoftKeyboard(Dashboard.this);
        fragmentManager.beginTransaction()
                .replace(R.id.frame, fragment)
                .commit();

    }


    /**
     * Pushes a screen onto the back stack. The four animations are enter, exit, pop-enter and
     * pop-exit, and Back pops it to show the previous screen again.
     */
    public void load_fragment(Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        Utils.hideSoftKeyboard(Dashboard.this);
        fragmentManager.beginTransaction()
                .setCustomAnimations( R.anim.in_from_right, R.anim.out_from_left,R.anim.nothing,R.anim.out_from_left)
                .replace(R.id.frame, fragment)
                .addToBackStack(null)
                .commit();
    }



    // get balance
    String parentIdHolder;
    /**
     * Asks the server for both balances. On Success it stores and shows them and makes the balance
     * box visible again; on Fail or on error only the spinner is hidden, so the box stays hidden
     * until a later refresh succeeds.
     */
    private void get_bal(){


        JSONObject main_object=new JSONObject();
        JSONObject json_object=new JSONObject();

        try {

            json_object.put("userId",userId);
            json_object.put("tokenNumber",tokenNumber);

            main_object.put("Multi",json_object);



        }catch (JSONException e){

            e.printStackTrace();
        }



        // Same URL pattern as the UPI call, pointing at the balance endpoint.
        String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.GetBalance);


        // Body and "Authentication" header come from the session fields loaded in onCreate.
        AndroidNetworking.post(url)
                .addJSONObjectBody(main_object)
                .addHeaders("Authentication",authoKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {


                        // The spinner is hidden before parsing, so it goes away even when the
                        // reply cannot be read.
                        smallLoader.setVisibility(View.GONE);

                        try{
                            if (response.has("Multi")){
                                JSONObject jsonObject=new JSONObject(response.toString());
                                JSONObject json_object=jsonObject.getJSONObject("Multi");
                                String resp=json_object.getString("response");
                                if (resp.equals("Success")){
                                    // Both balances are written in one editor and one commit, so
                                    // the stored pair always comes from the same reply.
                                    preferences.edit().putString("currentBalance",json_object.getString("currentBalance").toString()).putString("utilityBalance",json_object.getString("utilityBalance").toString()).commit();
                                    float afterupdate = Float.parseFloat(json_object.getString("currentBalance").toString());
                                    balance.setText(String.format("%.2f",afterupdate));
                                    // Formatted like the main balance, e.g. "50" becomes "50.00".
                                    float afterupdateU = Float.parseFloat(json_object.getString("utilityBalance").toString());
                                    ubalance.setText(String.format("%.2f",afterupdateU));
                                    balanceBoxLayout.setVisibility(View.VISIBLE);
                                }

                                else if (resp.equals("Fail")){

                                    String resultt=json_object.getString("Message");

                                    // Any exception while building the snackbar is swallowed, so a
                                    // failure reply never crashes the callback.
                                    try {
                                        ShowSnackbar(resultt);
                                    }
                                    catch (Exception ex){

                                    }


                                }

                            }

                        }catch (JSONException e){

                            e.printStackTrace();

                        }



                    }


                    @Override
                    public void onError(ANError error) {

                        // An error only removes the spinner; the balance box keeps the hidden
                        // state set by the click handler.
                        smallLoader.setVisibility(View.GONE);



                    }
                });



    }


    /**
     * Pops the first back-stack entry inclusively, which removes every entry above it too.
     * executePendingTransactions makes the pop finish before the caller's next replace. It
     * requires at least one entry, since getBackStackEntryAt(0) throws on an empty stack, and the
     * callers check the count first.
     */
    public void clearBackstack(){
        FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
        getSupportFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().executePendingTransactions();
    }
    /**
     * FLAG_SECURE stops the window content from appearing in screenshots or on non-secure
     * displays.
     */
    public void disableScreenCapture() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);
        overridePendingTransition( R.anim.in_from_right, R.anim.out_from_left );
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts(findViewById(android.R.id.content));

        // The dialog must exist before the dialog.ok, dialog.cancel and dialog.close listeners
        // below, because its constructor fills those static fields.
        dialog = new AlertDialog(Dashboard.this, android.R.style.Theme_Translucent_NoTitleBar);
        loader = new CustomLoader(Dashboard.this, android.R.style.Theme_Translucent_NoTitleBar);




        sidemenu=findViewById(R.id.drawer_layout);
        heading=findViewById(R.id.heading);
        balance=findViewById(R.id.balance);
        menuLayout=findViewById(R.id.menu_ll);
        ubalance=findViewById(R.id.u_balance);
        homeLayout=findViewById(R.id.home_ll);
        balanceBoxLayout=findViewById(R.id.blnc);
        bankDetailLayout=findViewById(R.id.bank_detail);
        contactUsLayout=findViewById(R.id.contactus);
        msgLayout=findViewById(R.id.msg);
        feedbackLayout=findViewById(R.id.feedback);
        operatorCodeLayout=findViewById(R.id.operator_code);
        ledgerReportLayout=findViewById(R.id.ll_accreport);
        memberRechargeReportLayout=findViewById(R.id.member_recharge_report);
        rechargeReportLayout=findViewById(R.id.recharge_report);
        paymentReqLayout=findViewById(R.id.payment_req);
        commissionRateLayout=findViewById(R.id.commission_rate);
        complainListRetLayout=findViewById(R.id.complain_list_ret);

        updateProfileLayout=findViewById(R.id.update_profile);
        changePasswordLayout=findViewById(R.id.change_password);
        addMoneyLayout=findViewById(R.id.addmoney);
        logoutLayout=findViewById(R.id.logout);
        sendPaymentRequestLayout=findViewById(R.id.send_paymnt_request);
        receivedPaymentRequestLayout=findViewById(R.id.rcvd_payment_request);
        memberRegLayout=findViewById(R.id.member_reg);
        memberListLayout=findViewById(R.id.member_list);
        complaintOtherLayout=findViewById(R.id.complaint_other);
        operatorsCommLayout=findViewById(R.id.operators_comm);
        drawerLayout=findViewById(R.id.drawer);
        cl = findViewById(R.id.cl);
        smallLoader=findViewById(R.id.loaderSmall);
        balanceLayout=findViewById(R.id.balance_layout);
        balanceTransferredLayout=findViewById(R.id.balance_transferred);
        rcvdBalanceLayout=findViewById(R.id.rcvd_balance);
        shareAppLayout=findViewById(R.id.shareapp);

        // Session values are expected to have been saved under this name by the login flow.
        preferences= getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        companyName=preferences.getString("companyName",null);
        currentBalance=preferences.getString("currentBalance",null);
        utilityBalance=preferences.getString("utilityBalance",null);
        userType=preferences.getString("userType",null);
        authoKey=preferences.getString("authoKey",null);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        parentIdHolder=preferences.getString("parentId", null);



        // Both balances must already be stored: a null string makes parseFloat throw and the
        // activity fails to start.
        float currentBalanceAmount = Float.parseFloat(currentBalance);
        balance.setText(String.format("%.2f",currentBalanceAmount));
        float utilityBalanceAmount = Float.parseFloat(utilityBalance);
        ubalance.setText(String.format("%.2f",utilityBalanceAmount));

        // A tap hides the balance box and shows the spinner, then get_bal's callbacks restore the
        // views.
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                smallLoader.setVisibility(View.VISIBLE);
                balanceBoxLayout.setVisibility(View.GONE);
                get_bal();
            }
        });

        // switch according to usertype
        if (userType.contentEquals("Retailer")){
            // Each branch only turns entries on; entries a branch skips keep the visibility set in
            // the layout. Any type other than Retailer or ApiUser gets the widest set, and a null
            // userType throws here.
            rcvdBalanceLayout.setVisibility(View.VISIBLE);
            ledgerReportLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            paymentReqLayout.setVisibility(View.VISIBLE);
            commissionRateLayout.setVisibility(View.VISIBLE);
            complainListRetLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);
        }
        else if (userType.contentEquals("ApiUser")){
            rcvdBalanceLayout.setVisibility(View.VISIBLE);
            ledgerReportLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            sendPaymentRequestLayout.setVisibility(View.VISIBLE);
            operatorCodeLayout.setVisibility(View.VISIBLE);
            complainListRetLayout.setVisibility(View.VISIBLE);
            commissionRateLayout.setVisibility(View.VISIBLE);
        }
        else {
            rcvdBalanceLayout.setVisibility(View.VISIBLE);
            balanceTransferredLayout.setVisibility(View.VISIBLE);
            ledgerReportLayout.setVisibility(View.VISIBLE);
            memberRechargeReportLayout.setVisibility(View.VISIBLE);
            sendPaymentRequestLayout.setVisibility(View.VISIBLE);
            receivedPaymentRequestLayout.setVisibility(View.VISIBLE);
            memberRegLayout.setVisibility(View.VISIBLE);
            memberListLayout.setVisibility(View.VISIBLE);
            commissionRateLayout.setVisibility(View.VISIBLE);
            complaintOtherLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);
        }
        // Logout is shown for every user type.
        logoutLayout.setVisibility(View.VISIBLE);
        // Bank details appear only when parentId is exactly "1"; a missing parentId throws.
        if (parentIdHolder.contentEquals("1")){
            bankDetailLayout.setVisibility(View.VISIBLE);
        }
        else {
            bankDetailLayout.setVisibility(View.GONE);
        }




        // The keyboard is hidden before the drawer opens so it does not sit on top of the menu.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Dashboard.this);
                sidemenu.openDrawer(Gravity.START);

            }
        });

        sidemenu.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Picks the first screen by user type. For a notification launch (extra "noti"), home is
        // set without the back stack and then messages is pushed, so Back from messages lands on
        // home.
        if (userType.contentEquals("Retailer")){
            Log.d("kok---","*********1");

            if(getIntent().getExtras()==null)
            {
                Log.d("kok---","*********1111");
                load_firstfragment(new Dashboard_frag_retailer());
            } else {

                Log.d("kok---","*********11");
                if(getIntent().getExtras().containsKey("noti")) {
                    Log.d("kok---","*********111");
                    load_firstfragment(new Dashboard_frag_retailer());
                    load_fragment(new messages()); // to notification
                }
            }



        }
        else if (userType.contentEquals("ApiUser")){
            // API users always start on their home screen; launch extras are not checked.
            load_firstfragment(new Dashboard_frag_api());
        }
        else {

            if(getIntent().getExtras()==null)
            {
                load_firstfragment(new Dashboard_frag_other());
            } else if(getIntent().getExtras().containsKey("noti")) {


                load_firstfragment(new Dashboard_frag_other());
                load_fragment(new messages()); // to notification
            }

        }

        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home picks the fragment matching the user type, empties the back stack first,
                // and then closes the drawer.
                if (userType.contentEquals("Retailer")){
                    // Cleared first, so popping it brings no screen back over home.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        clearBackstack();
                    }
                    load_firstfragment(new Dashboard_frag_retailer());
                    sidemenu.closeDrawer(Gravity.START);

                }
                else if (userType.contentEquals("ApiUser")){
                    // Cleared first, so popping it brings no screen back over home.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        clearBackstack();
                    }
                    load_firstfragment(new Dashboard_frag_api());
                    sidemenu.closeDrawer(Gravity.START);
                }
                else {
                    // Cleared first, so popping it brings no screen back over home.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        clearBackstack();
                    }
                    load_firstfragment(new Dashboard_frag_other());
                    sidemenu.closeDrawer(Gravity.START);

                }
            }
        });

        // Menu entries from here on follow one pattern: push the screen onto the back stack, then
        // close the drawer.
        ledgerReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_fragment(new ledger_report_());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_fragment(new messages());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        memberRechargeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_fragment(new member_recharge_report());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        rechargeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_fragment(new frag_recharge_history_retailer());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new contact_us());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_fragment(new addmoney());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        sendPaymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new frag_sendpayment_request());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Opens the same screen as sendPaymentRequestLayout; Retailers see this entry, while
        // ApiUser and the other types see that one.
        paymentReqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new frag_sendpayment_request());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        commissionRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new margin_rate_());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        complainListRetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new complaint_list_retailer());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        updateProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_fragment(new update_profile());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new change_password());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new feedback());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Shares a plain-text message through an ACTION_SEND intent started from the application
        // context; that context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required.
        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                String shareBody = "Mobile Topup App https://play.google.com/store/apps/details?id=com.example.topup";
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                Intent.createChooser(sharingIntent, "Share via");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(sharingIntent);

            }
        });

        // Only shows the confirmation; the logout itself happens in the dialog's ok handler.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.show();

            }
        });

        // Writes a preference entry, opens Login and finishes this activity, so Back from Login
        // cannot return to the dashboard.
        dialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                preferences.edit().putString("false","false").commit();
                Intent k=new Intent(Dashboard.this,Login.class);
                startActivity(k);
                finish();
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Cancel and the close button both dismiss the dialog and leave the session as it is.
        dialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        receivedPaymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_fragment(new frag_receivedpayment_request_other());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        memberRegLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new add_member());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        memberListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new frag_user_list());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        complaintOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new complain_other());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        operatorsCommLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new operators_commission());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        operatorCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new operator_code());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        bankDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new bank_details());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        balanceTransferredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new bTransfer_report());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        rcvdBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fragment(new bRcvd_report());
                sidemenu.closeDrawer(Gravity.START);
            }
        });

    }

    /**
     * Back always closes the drawer first. With screens on the stack it pops one; on a home screen
     * it moves the task to the background instead of finishing, so the activity and its session
     * fields stay alive.
     */
    @Override
    public void onBackPressed() {
        sidemenu.closeDrawer(Gravity.START);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            moveTaskToBack(true);
        }
    }


    /**
     * Handles the UPI app's result for any request code. Every exception, including a null data
     * intent failing at the log call, is caught below, and in that case no request is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            String transactionID = "";
            String refID = "";
            String status = "";
            Log.d("kok---", "UPI RESULT REQUEST CODE-->" + requestCode);
            Log.d("kok---", "UPI RESULT RESULT CODE-->" + resultCode);
            Log.d("kok---", "UPI RESULT DATA-->" + data.toString());

            // Only RESULT_OK is parsed; any other result code is logged and the balance is not
            // touched.
            if (resultCode == RESULT_OK) {
                Log.d("kok---", "-----200------------->");

                String response = data.getStringExtra("response");
                Log.d("kok---", response);
                // Each field is matched lazily up to the next "&" or the end, and the loop keeps
                // the last match. For "txnId=A1&responseCode=00&Status=SUCCESS&txnRef=R9" it gives
                // transactionID "A1", status "SUCCESS" and refID "R9".
                Pattern pattern = Pattern.compile("txnId=(.*?)(&|$)",
                        Pattern.DOTALL);
                Matcher matcher = pattern.matcher(response);

                while (matcher.find()) {
                    transactionID = matcher.group(1);
                    Log.d("kok--1-", transactionID);

                }

                Pattern pattern1 = Pattern.compile("txnRef=(.*?)(&|$)",
                        Pattern.DOTALL);
                Matcher matcher1 = pattern1.matcher(response);

                while (matcher1.find()) {
                    refID = matcher1.group(1);
                    Log.d("kok--2-", refID);

                }

                // The key is matched case-sensitively, so a response that uses "status=" leaves
                // status empty, which becomes "Pending" below.
                Pattern pattern2 = Pattern.compile("Status=(.*?)(&|$)",
                        Pattern.DOTALL);
                Matcher matcher2 = pattern2.matcher(response);

                while (matcher2.find()) {
                    status = matcher2.group(1);
                    Log.d("kok--3-", status);

                }
                // Status is normalized to Success, Failure or Pending. An empty or unrecognized
                // value, such as "SUBMITTED", becomes Pending.
                if (status.contentEquals("Success") || status.contentEquals("SUCCESS")) {
                    status = "Success";
                } else if (status.contentEquals("FAILURE") || status.contentEquals("Failure") || status.contentEquals("Failed")) {
                    status = "Failure";
                } else {
                    status = "Pending";
                }
                // Fallback for an empty ref match: 7 is the length of "txnRef=", so the substring
                // starts just after the first occurrence and runs to the end of the response.
                if (refID.isEmpty() && response.contains("txnRef=")) {
                    refID = response.substring(response.indexOf("txnRef=") + 7, response.length());
                    Log.d("kok--4-", refID);
                }

                // The loader is shown before the request and is cancelled by add_balanceUPI's
                // callbacks on both success and error.
                loader.show();
                add_balanceUPI(transactionID, refID, status, response);
            } else {
                Log.d("kok---", "---------400--------->");
            }
        }catch (Exception ex){
            // Any parsing or runtime failure is only logged, so the balance is not updated for
            // that payment.
            Log.d("kok---", "Error in UPI onActivityResult->"+ex.getMessage());
        }
    }

}
