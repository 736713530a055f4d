/*
 * Lists zone names with their codes inside the Browse_Plans activity. onCreateView hides that
 * activity's toolbar and linear_scroll, then pairs two string array resources by index into maps
 * in zoneList. It binds those maps to the state_code adapter and plays a fall-down layout
 * animation, and onActivityCreated then applies the font pass.
 */
package app.ss.multi.fragment.Retailer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import app.ss.multi.Activity.Browse_Plans;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.adapters.Retailer.state_code;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class State_code_list extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    List<String> zoneNames, zoneCodes;
    /**
     * Each map holds "zone_name" and "zone_code" taken from the same index of the two arrays.
     */
    ArrayList<HashMap<String, String>> zoneList = new ArrayList<>();
    Browse_Plans browsePlans;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.state_code, container,false);
        browsePlans=(Browse_Plans)getActivity();
        // The host must be Browse_Plans; its toolbar and linear_scroll stay hidden after this,
        // since nothing in this fragment shows them again.
        browsePlans.toolbar.setVisibility(View.GONE);
        browsePlans.linear_scroll.setVisibility(View.GONE);
        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/open-sans.regular.ttf");
        recyclerView=rootView.findViewById(R.id.rv);
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        zoneNames= Arrays.asList(getResources().getStringArray(R.array.Zone_name));
        zoneCodes= Arrays.asList(getResources().getStringArray(R.array.Zone_code));

        // zoneList is a field and outlives the view, so the rows of an earlier view are dropped.
        zoneList.clear();
        // The loop runs over the name count, so Zone_code needs at least as many entries. For
        // example, with 3 names and 2 codes, get(2) throws IndexOutOfBoundsException, while extra
        // codes are simply ignored.
        for(int i=0;i<zoneNames.size();i++){
            HashMap<String,String> map=new HashMap<>();
            map.put("zone_name",zoneNames.get(i));
            map.put("zone_code",zoneCodes.get(i));
            zoneList.add(map);
        }
        state_code adapter=new state_code(getContext(),zoneList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        return rootView;
    }
    /**
     * Sets the controller, notifies the adapter, then schedules the animation so it plays on the
     * next layout pass; the adapter must be set before this call.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
}
