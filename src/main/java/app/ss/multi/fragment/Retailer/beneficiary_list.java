/*
 * Shows the shared static remitter_number.Beneficiary_list in a RecyclerView with a fall-down
 * layout animation. A header icon opens add_beneficiary. The list is only read in onCreateView, so
 * callers fill it before loading this fragment.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.adapters.Retailer.beneficiary_list_adapter;

public class beneficiary_list extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * These static fields are overwritten by each onCreateView, so they hold the views of the most
     * recently created instance.
     */
    public static RelativeLayout listLayout;
    public static Dashboard dashboard;
    ImageView addRequestIcon;
    CustomLoader loader;


    /**
     * The adapter is built over the shared list object itself rather than a separate collection.
     */
    private void runAdapter() {

        RecyclerView.Adapter adapter_notification = new beneficiary_list_adapter(getContext(), remitter_number.Beneficiary_list);

        recyclerView.setAdapter(adapter_notification);
        runLayoutAnimation(recyclerView);
    }

    //add animation to the list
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

        ViewGroup contentFrame = (ViewGroup) getView();
        ReplaceFont.replaceFonts(contentFrame);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //retrieving the root view
        rootView = inflater.inflate(R.layout.beneficiary_list, container, false);

        //finding view by ID
        listLayout = rootView.findViewById(R.id.rl);
        recyclerView = rootView.findViewById(R.id.rv);
        addRequestIcon = rootView.findViewById(R.id.add_request);

        //font change
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Beneficiary List");
        dashboard.heading.setTextSize(16);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        //adding items to the adapter
        if (remitter_number.Beneficiary_list.size() > 0) {
            runAdapter();
        }

        addRequestIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening add_beneficiary replaces this screen; on success that screen loads a new
                // beneficiary_list.
                add_beneficiary fr = new add_beneficiary();
                ((Dashboard) getActivity()).load_fragment(fr);
            }
        });

        return rootView;
    }
}
