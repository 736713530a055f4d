/*
 * Sets the dashboard heading to "Datacard Recharge", applies the app font and shows the datacard
 * layout, with no input handling or requests.
 */
package app.ss.multi.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;

public class datacard extends Fragment {
View datacardView;

Dashboard dashboard;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
    datacardView=inflater.inflate(R.layout.fragment_datacard,container,false);
    ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

    // The host must be a Dashboard, since its heading view is changed directly; any other activity
    // fails this cast.
    dashboard=(Dashboard)getActivity();

    dashboard.heading.setText("Datacard Recharge");
    dashboard.heading.setTextSize(16);

    return datacardView;
    }


   @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the replacement font to every view in this fragment once its view has been
        // created.
        ReplaceFont.replaceFonts((ViewGroup)this.getView());      
    }



 
}
