/*
 * Home screen of the dashboard: sets the activity heading to the app name, fills a ViewFlipper
 * with one TextView per notice in the JSON array stored under "holiday_array", and makes each tile
 * open its own fragment through Dashboard.load_fragment. Each notice shows a date built from a
 * seconds timestamp above its message, with the date part enlarged.
 */
package app.ss.multi.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.fragment.common.frag_sendpayment_request;
import app.ss.multi.fragment.common.ledger_report_;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_other extends Fragment {
    View rootView;
    ViewFlipper viewFlipper;
    RelativeLayout revertLayout,transferReportLayout,sendBalanceLayout,userListLayout,sendRequestLayout,addUserLayout,
            accountReportLayout,memberReportLayout, creditLayout;

    SharedPreferences prefs;
    /**
     * Parsed from preferences on each onCreateView; each item needs "dateTime" and "message".
     */
    JSONArray holidays;

    Dashboard dashboard;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());

    }

    /**
     * Treats the text as whole seconds since the epoch and multiplies by 1000; for example "86400"
     * gives 86,400,000 ms, which formats as "Jan-02-1970, Friday " in UTC, with a trailing space.
     * The argument must be a String holding digits, or the cast or parseLong throws.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("MMM-dd-yyyy, EEEE ", cal).toString();
    }





    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.dashboard_other_new,container,false);
	 ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        viewFlipper = rootView.findViewById(R.id.viewflipper);

        revertLayout = rootView.findViewById(R.id.revert);
        transferReportLayout = rootView.findViewById(R.id.transfer_report);
        sendBalanceLayout = rootView.findViewById(R.id.send_balance);
        userListLayout = rootView.findViewById(R.id.user_list);
        sendRequestLayout = rootView.findViewById(R.id.send_req);
        addUserLayout = rootView.findViewById(R.id.add_user);
        accountReportLayout = rootView.findViewById(R.id.acc_report);
        memberReportLayout = rootView.findViewById(R.id.mem_report);
        creditLayout = rootView.findViewById(R.id.credit);

        dashboard = (Dashboard) getActivity();
        // Restores the app-name heading at size 24, which Balance_transfer changes to "Send
        // Balance" at size 16.
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(24);

        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        try
        {
            // The default "[]" means no saved notices, so the loop adds no views.
            holidays  = new JSONArray(prefs.getString("holiday_array", "[]"));
            for (int i = 0; i < holidays.length(); i++) {

                // A missing key or a bad timestamp ends the loop, through the catch below for
                // JSONException; notices added before it stay in the flipper.
                String datetime = getDate(holidays.getJSONObject(i).getString("dateTime").toString());
                String message = holidays.getJSONObject(i).getString("message").toString();
                String combinedString = datetime + "\n\n" + message;



                Spannable spannable = new SpannableString(combinedString);
                // Enlarges characters 0 to 11 by 1.4x; "MMM-dd-yyyy" is 11 characters long when
                // the month is three letters, so the span covers the date.
                spannable.setSpan(new RelativeSizeSpan(1.4f), 0, 11, 0);

                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.WHITE);
                tv.setText(spannable);
                tv.setTextSize(14);
                tv.setTypeface(Typeface.DEFAULT);

                // Each notice is added after any children the layout already gives the flipper.
                viewFlipper.addView(tv);
            }


        }

        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Each tile builds a new fragment on every click and hands it to the host's load_fragment.
        revertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                revert_balance fragment = new revert_balance();
                ((Dashboard)getActivity()).load_fragment(fragment);

            }
        });

        transferReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                frag_transfer_report fragment = new frag_transfer_report();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        sendBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Balance_transfer fragment = new Balance_transfer();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        creditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                credit_history fragment = new credit_history();
                ((Dashboard)getActivity()).load_fragment(fragment);

            }
        });

        userListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                frag_user_list fragment = new frag_user_list();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        addUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                add_member fragment = new add_member();
                ((Dashboard)getActivity()).load_fragment(fragment);

            }
        });

        accountReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ledger_report_ fragment = new ledger_report_();
                ((Dashboard)getActivity()).load_fragment(fragment);

            }
        });

        memberReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                member_recharge_report fragment = new member_recharge_report();
                ((Dashboard)getActivity()).load_fragment(fragment);

            }
        });

        sendRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                frag_sendpayment_request fragment = new frag_sendpayment_request();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });


        // The root goes back to the framework; onActivityCreated then replaces its fonts.
        return rootView;
    }
}
