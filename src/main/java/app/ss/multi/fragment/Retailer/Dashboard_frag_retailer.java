/*
 * Builds the retailer home screen as a grid of service tiles, each of which asks the hosting
 * Dashboard to show a new fragment. onCreateView inflates the grid, sets the Dashboard heading to
 * the app name, sets the shared request_for field of frag_sendpayment_request to "Recharge", and
 * then attaches the click listeners. The prepaid, postpaid, data card, DTH, gas, electricity and
 * water tiles open their own fragments, the money transfer tile opens remitter_number, and six
 * other tiles open comingsoon. onActivityCreated applies the font pass to the finished view.
 */
package app.ss.multi.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.fragment.common.frag_sendpayment_request;

public class Dashboard_frag_retailer extends Fragment {
    View rootView;
    /**
     * Tile views are looked up by id in dashboard_frag_retailer; each id must exist there, or the
     * setOnClickListener call on that field meets a null.
     */
    RelativeLayout prepaidLayout,postpaidLayout,dataCardLayout,dthLayout,gasLayout,electricityLayout,apsLayout,addMoneyLayout,
            flightLayout,hotelLayout,busLayout,gstLayout,landlineLayout,waterLayout,moneyTransferLayout;

    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.dashboard_frag_retailer, container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/open-sans.regular.ttf");
        prepaidLayout=rootView.findViewById(R.id.prepaid);
        postpaidLayout=rootView.findViewById(R.id.postpaid);
        dataCardLayout=rootView.findViewById(R.id.data_card);
        dthLayout=rootView.findViewById(R.id.dth_);
        gasLayout=rootView.findViewById(R.id.gas);
        electricityLayout=rootView.findViewById(R.id.electricity);
        apsLayout=rootView.findViewById(R.id.aps);
        flightLayout=rootView.findViewById(R.id.flight);
        addMoneyLayout=rootView.findViewById(R.id.addmoney);
        hotelLayout=rootView.findViewById(R.id.hotel);
        busLayout=rootView.findViewById(R.id.bus);
        gstLayout=rootView.findViewById(R.id.gst);
        landlineLayout=rootView.findViewById(R.id.landline);
        waterLayout=rootView.findViewById(R.id.water);
        moneyTransferLayout=rootView.findViewById(R.id.moneytransfer);


        // The host must be a Dashboard, since this cast and the cast in every click handler fail
        // otherwise.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(20);



        // request_for is written through the class, so it is static state shared with
        // frag_sendpayment_request. It is reset to "Recharge" each time this view is created,
        // replacing any value another screen left there.
        frag_sendpayment_request.request_for = "Recharge";
        // Each click builds a fresh fragment and passes it to Dashboard.load_fragment. getActivity
        // is read at click time, so the fragment must still be attached when the tile is tapped.
        prepaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new prepaid());
            }
        });

        // addMoneyLayout opens comingsoon, as do apsLayout, flightLayout, hotelLayout, busLayout
        // and landlineLayout below.
        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new comingsoon());
            }
        });

        postpaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new postpaid());
            }
        });

        dataCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new datacard());
            }
        });

        dthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new dth());
            }
        });

        gasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new gasbill());
            }
        });

        electricityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new electricity());
            }
        });

        apsLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new comingsoon());
            }
        });

        flightLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new comingsoon());
            }
        });

        hotelLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new comingsoon());
            }
        });

        busLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new comingsoon());
            }
        });

        landlineLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new comingsoon());
            }
        });

        waterLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new water());
            }
        });

        moneyTransferLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new remitter_number());
            }
        });


        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, so getView returns the grid with all its tiles for the
        // font pass.
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
}
