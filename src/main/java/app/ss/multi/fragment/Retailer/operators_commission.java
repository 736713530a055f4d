/*
 * Lets a retailer pick a date range and lists the recharge and commission totals per operator for
 * that range. It also refreshes the account balances on the host Dashboard and in stored
 * preferences. onCreateView wires the views and loads the stored credentials. The two date fields
 * open pickers whose listeners write the chosen day as text. A click on the search layout clears
 * the list, checks that both dates are filled, shows the loader and calls search_recharge. Its
 * response fills rechargeList and hands it to the adapter; the same list is shared by the click
 * handler, the response callback and the adapter.
 */
package app.ss.multi.fragment.Retailer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.Retailer.operators_comm_;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operators_commission extends Fragment
{

    View rootView;
    SharedPreferences preferences;
    String userId,tokenNumber,authKey;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Each entry maps operatorName, rechargeAmount and commissionAmount to the server's strings.
     * The adapter receives this same instance, so clearing it and notifying the adapter empties
     * the list on screen.
     */
    ArrayList<HashMap<String,String>> rechargeList=new ArrayList<>();

    EditText fromDateInput,toDateInput;
    LinearLayout searchLayout;

    CustomLoader loader;
    /**
     * Host activity, cast in onCreateView; it supplies cl to anchor snackbars, the heading text
     * and the two balance views.
     */
    Dashboard dashboard;


    public operators_commission()
    {
        // Required empty public constructor
    }


    /**
     * Builds a long snackbar on dashboard.cl and inserts the custom layout at index 0 with the
     * message centred in white. Every caller here wraps the call in try/catch, so any exception it
     * raises is swallowed there.
     */
    private void ShowSnackbar(String text)
    {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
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
     * Hold the last picked dates. Both start at the current time in onCreateView, and a reopened
     * picker starts from them.
     */
    Calendar fromCalendar,toCalendar;


    /**
     * Copies the picked day into fromCalendar, then rewrites the field text. monthOfYear is
     * zero-based like Calendar.MONTH, so it is stored unchanged.
     */
    DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateFromDate(fromCalendar);
        }
    };

    /**
     * Same as fromDateListener, but for toCalendar and the to-date field.
     */
    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateToDate(toCalendar);
        }
    };



    /**
     * A new adapter is built on each fill, over the same rechargeList.
     */
    private void runAdapter()
    {
        operators_comm_ adapter=new operators_comm_(getContext(), rechargeList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
    }


    /**
     * Loads the fall-down layout animation, refreshes the adapter and schedules the animation, so
     * the rows animate in on every fill.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView)
    {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }




    /**
     * Sends {"Multi":{userId, fromDate, toDate, tokenNumber}}, with the dates as the dd-MM-yyyy
     * text from the fields. org.json drops a key whose value is null, so missing stored
     * credentials leave it out of the body.
     */
    private void search_recharge()
    {
        JSONObject parent = new JSONObject();
        JSONObject object = new JSONObject();
        try
        {
            object.put("userId",userId);
            object.put("fromDate",fromDateInput.getText().toString());
            object.put("toDate",toDateInput.getText().toString());
            object.put("tokenNumber",tokenNumber);

            parent.put("Multi", object);
        }
        catch (JSONException e)
        {
            // Only logged; the request is still sent with whatever fields were added.
            e.printStackTrace();
        }

        // The URL is http + server + "/" + folder + "/" + RechargeCommission, all string
        // resources; authKey goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RechargeCommission))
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
                        // Closed first, so the loader goes away on any response, even one without
                        // a Multi object.
                        loader.cancel();
                        try
                        {
                            if(response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res=jsonObject.getString("response");

                                // Only the exact strings "Success" and "Fail" are acted on; any
                                // other value leaves the list and the balances unchanged.
                                if(res.equals("Success"))
                                {
                                    JSONArray jsonArray=jsonObject.getJSONArray("data");


                                    // The balances are stored before the rows are read, and commit
                                    // writes them synchronously. A missing key throws a
                                    // JSONException that the outer catch swallows, so nothing
                                    // further is shown.
                                    preferences.edit().putString("currentBalance",jsonObject.getString("currentBalance").toString()).
                                            putString("utilityBalance",jsonObject.getString("utilityBalance").toString()).commit();

                                    // Formatted to two decimals; for example "1234.5" becomes
                                    // "1234.50".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    // Rows are appended to the list that the search click cleared.
                                    // A row missing a key ends the loop in the outer catch, before
                                    // runAdapter is reached.
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject jobj=jsonArray.getJSONObject(i);
                                        HashMap<String,String> hashMap=new HashMap<>();
                                        hashMap.put("operatorName",jobj.getString("operatorName"));
                                        hashMap.put("rechargeAmount",jobj.getString("rechargeAmount"));
                                        hashMap.put("commissionAmount",jobj.getString("commissionAmount"));

                                        rechargeList.add(hashMap);
                                    }
                                    // With zero rows no adapter is set; the cleared list is
                                    // already shown empty.
                                    if(rechargeList.size()>0)
                                    {
                                        runAdapter();
                                    }
                                }
                                else if(res.equals("Fail"))
                                {
                                    // On failure the server text under "Message" is shown.
                                    String msg=jsonObject.getString("Message");
                                    try
                                    {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                }
                            }
                        }
                        catch (JSONException e)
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
     * dd-MM-yyyy with Locale.US pads day and month to two digits and prints a four-digit year, so
     * the digits do not depend on the device locale.
     */
    private void updateFromDate(Calendar fromCalendar)
    {
        SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy", Locale.US);
        fromDateInput.setText(sdf.format(fromCalendar.getTime()));
    }

    private void updateToDate(Calendar toCalendar)
    {
        SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy", Locale.US);
        toDateInput.setText(sdf.format(toCalendar.getTime()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because getView returns the inflated layout only
        // after onCreateView has returned.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        rootView=inflater.inflate(R.layout.operator_commission,container,false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");


        recyclerView= rootView.findViewById(R.id.rv);
        fromDateInput=rootView.findViewById(R.id.from_);
        toDateInput=rootView.findViewById(R.id.to_);
        searchLayout=rootView.findViewById(R.id.search);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        dashboard=(Dashboard)getActivity();
        // Sets the shared activity title for this screen.
        dashboard.heading.setText("Operators Margin");
        dashboard.heading.setTextSize(16);

        // All three values default to null when the key is absent.
        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);

        // The field keeps its entries if the fragment's view is created again, so stale rows are
        // dropped before the new RecyclerView is set up.
        if(rechargeList!=null)
        {
            rechargeList.clear();
        }

        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);



        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();


        // Hides the keyboard, then opens a picker preset to fromCalendar's year, month and day.
        fromDateInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Mirrors the from-date click for the to-date field and toCalendar.
        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        searchLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Rows are dropped before validation, so each search starts from an empty list,
                // and a list already shown is told so.
                if(rechargeList!=null)
                {
                    rechargeList.clear();
                }
                if(recyclerView.getAdapter()!=null)
                {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                // Only emptiness is checked here.
                if(fromDateInput.getText().toString().length()==0 || toDateInput.getText().toString().length()==0)
                {
                    try
                    {
                        ShowSnackbar("Please enter a valid date.");
                    }
                    catch (Exception e)
                    {

                    }
                }
                else
                {
                    // Shown before the request; onResponse and onError both cancel it.
                    loader.show();
                    search_recharge();
                }
            }
        });



        return rootView;
    }
}
