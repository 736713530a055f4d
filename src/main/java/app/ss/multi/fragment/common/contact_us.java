/*
 * Shows a static Contact Us screen inside the Dashboard activity: onCreateView inflates the
 * contactus_new layout and sets the Dashboard heading, and onActivityCreated applies
 * ReplaceFont.replaceFonts to the view once it exists.
 */
package app.ss.multi.fragment.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;

public class contact_us extends Fragment {

    View rootView;
    Dashboard dashboard;

    /**
     * Empty public constructor so the framework can recreate the fragment.
     */
    public contact_us() {}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contactus_new, container, false);
        ReplaceFont.ReplaceDefaultFont(this.getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Contact Us");
        dashboard.heading.setTextSize(16f);
        return rootView;
    }
}
