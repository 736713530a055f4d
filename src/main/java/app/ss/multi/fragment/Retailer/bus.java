/*
 * Lets the user choose a bus travel date and then moves on to bus_list. The date starts at today
 * and is shown in the pattern "d MMM,EEE": day without a leading zero, short month, a comma, then
 * the short weekday. Tapping the calendar area opens a DatePickerDialog seeded from the shared
 * myCalendar. Its listener writes the picked day back into myCalendar and redraws the text through
 * updateFromDate.
 */
package app.ss.multi.fragment.Retailer;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class bus extends Fragment {

    View rootView;
    TextView calendarText;
    ImageView nextButton;
    /**
     * Holds the displayed date string, replaced on each pick.
     */
    String selectedDate;
    LinearLayout calendarIconLayout;
    Dashboard dashboard;

    /**
     * Formats with Locale.US, so month and weekday names are English whatever the device language.
     */
    private void updateFromDate(Calendar myCalendar) {

        String myFormat = "d MMM,EEE";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        selectedDate = sdf.format(myCalendar.getTime());
        calendarText.setText(selectedDate);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewGroup contentFrame = (ViewGroup) getView();
        ReplaceFont.replaceFonts(contentFrame);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //retrieving the root view
        rootView = inflater.inflate(R.layout.bus_first_page, container, false);

        //font change
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        //finding view by ID
        calendarText = rootView.findViewById(R.id.calendar);
        calendarIconLayout = rootView.findViewById(R.id.calIcon);
        nextButton = rootView.findViewById(R.id.next);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Bus Tickets");
        dashboard.heading.setTextSize(16);

        Date c = Calendar.getInstance().getTime();
        // This initial format uses the device's default locale, whereas updateFromDate always uses
        // Locale.US.
        SimpleDateFormat df = new SimpleDateFormat("d MMM,EEE");
        selectedDate = df.format(c.getTime());
        calendarText.setText(selectedDate);

        // Starts at the current moment; after a pick it holds the chosen day, so the dialog
        // reopens on that day.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // The picker's month is zero-based, like Calendar.MONTH, so it is stored without
                // adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar);

            }

        };

        calendarIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(getActivity());

                // The dialog is seeded from myCalendar's year, month and day.
                DatePickerDialog dpDialog = new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                DatePicker datePicker = dpDialog.getDatePicker();
                // The minimum date is today, so after picking a later day an earlier one can
                // still be chosen.
                datePicker.setMinDate(System.currentTimeMillis());
                dpDialog.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // bus_list is created with no arguments and loaded into the Dashboard.
                bus_list fr = new bus_list();
                ((Dashboard) getActivity()).load_fragment(fr);
            }
        });

        return rootView;
    }
}
