/*
 * Shows a rotating set of holiday notices on the dashboard home screen. onCreateView reads a JSON
 * array saved in the "Mypreference" preferences under "holiday_array" and turns each entry into a
 * white TextView page of a ViewFlipper. Each page shows the date from getDate above the entry's
 * message. The host activity must be a Dashboard, since its heading is changed here, and
 * onActivityCreated then applies the font pass to the built view.
 */
package app.ss.multi.fragment.APIuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_api extends Fragment {

    View rootView;

    Dashboard dashboard;
    ViewFlipper viewFlipper;
    SharedPreferences preferences;
    /**
     * Parsed from preferences on each onCreateView; every entry needs a "dateTime" and a "message"
     * key.
     */
    JSONArray holidayArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.dashboard_other_api, container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/open-sans.regular.ttf");
        viewFlipper = rootView.findViewById(R.id.viewflipper);
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(24);
        preferences=getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        try {
            // The "[]" default turns a missing key into an empty array, so the flipper gets no
            // pages; a malformed entry throws JSONException, which ends the loop and keeps the
            // pages already added.
            holidayArray=new JSONArray(preferences.getString("holiday_array", "[]"));
            for (int i=0;i<holidayArray.length();i++) {
                String str_date = getDate(holidayArray.getJSONObject(i).getString("dateTime").toString());
                String string = str_date + "\n\n" + holidayArray.getJSONObject(i).getString("message").toString();
                // The span covers characters 0 to 11 because, with a three-letter month,
                // "MMM-dd-yyyy" is 3+1+2+1+4 = 11 characters, which leaves the comma, weekday and
                // message at normal size.
                SpannableString text = new SpannableString(string);
                // enlarge the "MMM-dd-yyyy" part of the date
                text.setSpan(new RelativeSizeSpan(1.7f), 0, 11, 0);
                TextView textView = new TextView(getContext());
                textView.setTextColor(Color.WHITE);
                textView.setText(text);
                textView.setTextSize(17);
                textView.setTypeface(Typeface.DEFAULT);
                viewFlipper.addView(textView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }
    /**
     * Takes a Unix time in seconds as text, multiplies it by 1000 to get milliseconds, and formats
     * it as month-day-year followed by the weekday name and a trailing space. The argument must
     * really be a String because of the cast, and a non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong((String)s) * 1000);
        return DateFormat.format("MMM-dd-yyyy, EEEE ", calendar).toString();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView has returned, so getView is the root built there, flipper
        // pages included.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
}
