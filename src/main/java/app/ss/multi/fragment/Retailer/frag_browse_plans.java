/*
 * Lists the plans held by the hosting Browse_Plans activity whose recharge_short_description
 * equals the "type" argument, in a vertical RecyclerView. The "rtype" argument picks prepaid or
 * dth, and the two paths differ only in the mode string passed to browse_plans_adapter. A no-data
 * layout is shown when the activity has plans but none match.
 */
package app.ss.multi.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ss.multi.Activity.Browse_Plans;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.adapters.Retailer.browse_plans_adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class frag_browse_plans extends Fragment {
    View rootView;
    Browse_Plans plansActivity;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RelativeLayout noDataLayout;
    String planType,rechargeType;
    /**
     * Reused between calls and cleared each time, so it only holds the matches of the latest
     * filter.
     */
    ArrayList<HashMap<String,String>> filteredPlans = new ArrayList<HashMap<String,String>>();

    /**
     * Linear scan over the activity's plans; e.g. 10 plans of which 3 carry the given short
     * description give an adapter with 3 rows.
     */
    private void runAdapter_dth(String planShortDescription)
    {
        if (filteredPlans != null)
            filteredPlans.clear();

        for (int i=0; i<plansActivity.Plans.size(); i++)
        {
            if (plansActivity.Plans.get(i).get("recharge_short_description").contentEquals(planShortDescription))
            {
                filteredPlans.add(plansActivity.Plans.get(i));
            }
        }

        // The notice appears only when the source list is non-empty; with no plans at all the list
        // is simply empty.
        if (filteredPlans.size()==0)
        {
            if (plansActivity.Plans.size()!=0)
            {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }

        browse_plans_adapter adapter = new browse_plans_adapter(getContext(),filteredPlans,"dth");
        recyclerView.setAdapter(adapter);

    }

    /**
     * Same filter as runAdapter_dth, but the adapter gets the "prepaid" mode.
     */
    private void runAdapter_prepaid(String planShortDescription)
    {
        if (filteredPlans != null)
            filteredPlans.clear();

        for (int i=0; i<plansActivity.Plans.size(); i++)
        {
            if (plansActivity.Plans.get(i).get("recharge_short_description").contentEquals(planShortDescription))
            {
                filteredPlans.add(plansActivity.Plans.get(i));
            }
        }

        if (filteredPlans.size()==0)
        {
            if (plansActivity.Plans.size()!=0)
            {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }

        browse_plans_adapter adapter = new browse_plans_adapter(getContext(),filteredPlans,"prepaid");
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_browse_plans,container,false);
        // The host must be Browse_Plans, since its Plans, toolbar and linear_scroll are used
        // directly.
        plansActivity = (Browse_Plans)getActivity();

        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/open-sans.regular.ttf");
        recyclerView = rootView.findViewById(R.id.rv);
        noDataLayout = rootView.findViewById(R.id.Nodata);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        plansActivity.toolbar.setVisibility(View.VISIBLE);
        plansActivity.linear_scroll.setVisibility(View.VISIBLE);


        // Arguments must carry both "type" and "rtype" for this view to be built.
        Bundle bundle = getArguments();
        planType = bundle.getString("type");
        rechargeType = bundle.getString("rtype");

        // Any rtype other than "prepaid" takes the dth path.
        if (rechargeType.contentEquals("prepaid"))
        {
            runAdapter_prepaid(planType);
        }
        else
        {
            runAdapter_dth(planType);
        }

        return rootView;
    }
}
