/*
 * Shows the user's complaints in a paged RecyclerView, fetching one page per request and another
 * when the user scrolls down to the end. onCreateView resets the static pageIndex and the
 * complaints list, reads credentials from preferences, requests the first page and installs the
 * scroll listener. Each "Success" reply from get_complain updates the stored and displayed
 * balances and appends that page's items to complaints. It then rebuilds the adapter over the
 * whole list and increments pageIndex. The loading flag lets the scroll listener start only one
 * request until a reply or error sets it again.
 */
package app.ss.multi.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.others.complain_other_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class complaint_list_other extends Fragment {


    //Declaring Variables
    View rootView;
    /**
     * Opens the complain_other form.
     */
    ImageView addRequestButton;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId;
    String tokenNumber;
    String authKey;
    RelativeLayout rootLayout, loadingLayout;
    Dashboard dashboard;
    /**
     * Refreshed from the layout manager on each downward scroll and compared to decide when to
     * fetch the next page.
     */
    int itemCount, visibleCount, firstVisiblePosition;
    /**
     * Saved on every scroll and restored after each adapter rebuild, so appending a page does not
     * send the list back to the top.
     */
    Parcelable layoutState;
    // Holds the items data
    ArrayList<HashMap<String,String>> complaints = new ArrayList<>();
    // Page index sent to the service, incremented after every successful
    // request when the user loads more items (pagination)
    static int pageIndex = 0;
    //boolean Loading variable will check if  items are loading throughout a pagination request service
    private boolean loading = true;

    /**
     * Same custom snackbar, but anchored on the activity's dashboard.cl view. Any exception while
     * building it is swallowed and nothing is shown.
     */
    private void ShowSnackbar(String text) {

        try {
            Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);
            View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
            ImageView imageView = snackView.findViewById(R.id.image);
            TextView t = snackView.findViewById(R.id.tv);
            t.setText(text);
            t.setGravity(Gravity.CENTER);
            t.setTextColor(Color.WHITE);
            snackbarLayout.setPadding(10, 0, 0, 0);
            snackbarLayout.addView(snackView, 0);
            snackbar.show();

        }catch (Exception e){}
    }
    /**
     * Requests the page at the current pageIndex; the reply either appends items and advances the
     * page, or leaves both unchanged.
     */
    private void get_complain(boolean x) {

        // The page number is sent as a string, so page 2 goes out as "2".
        String index =  Integer.toString(pageIndex);
        JSONObject jsonBody = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId",userId);
            data.put("index",index);
            data.put("tokenNumber", tokenNumber);

            jsonBody.put("Multi", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Same base URL as the complaint form, ending in the Complains resource.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.Complains))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // Hides the bottom loading row that the scroll listener shows; this also
                        // runs for the first request.
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {

                                JSONObject mJsonObject = new JSONObject(response.toString());
                                JSONObject multiJson = mJsonObject.getJSONObject("Multi");

                                String resp = multiJson.getString("response");

                                if (resp.equals("Success")) {

                                    //Setting Shared Preference
                                    preferences.edit()
                                            .putString("currentBalance", multiJson.getString("currentBalance").toString())
                                            .putString("utilityBalance", multiJson.getString("utilityBalance").toString())
                                            .commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multiJson.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multiJson.getString("utilityBalance").toString())));


                                    // If "data" or any item field is missing, a JSONException is
                                    // caught below. Items added before the failure stay in
                                    // complaints and pageIndex is not advanced, so the next
                                    // request asks for the same page.
                                    JSONArray jsonArry = multiJson.getJSONArray("data");

                                    // Arrange resposn to arrayList
                                    for (int i = 0; i < jsonArry.length(); i++) {
                                        JSONObject obj = jsonArry.getJSONObject(i);
                                        HashMap<String ,String> hashMap = new HashMap<>();

                                        hashMap.put("complainId",obj.getString("complainId"));
                                        hashMap.put("rechargeId",obj.getString("rechargeId"));
                                        hashMap.put("solveBy",obj.getString("solveBy"));
                                        hashMap.put("complain",obj.getString("complain"));
                                        hashMap.put("status",obj.getString("status"));
                                        hashMap.put("adminRemark",obj.getString("adminRemark"));
                                        hashMap.put("addDate",obj.getString("addDate"));
                                        hashMap.put("solveDate",obj.getString("solveDate"));
                                        // Items are appended, so complaints grows by one page on
                                        // each successful request.
                                        complaints.add(hashMap);
                                    }

                                    // if the length of list is greater than 0
                                    if(complaints.size()>0){
                                        runAdapter();
                                    }

                                    // post increment page_index by 1 after sucessful execution of request
                                    pageIndex++;

                                } else if (resp.equals("Fail")) {

                                    // On "Fail" the message is shown, and pageIndex stays the same
                                    // so the same page is requested next time.
                                    String msg = multiJson.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    }catch (Exception e){}


                                }
                            }
                        } catch (JSONException e) {

                        }

                        // Re-armed after every reply, including "Fail" and parse failures, so the
                        // next downward scroll at the end can fetch again.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Clears the same UI state as a reply, but shows no message.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // allow further pages to be requested after a failed request
                        loading = true;
                    }
                });

    }

    /**
     * Installs the listener that saves the scroll position and requests the next page near the end
     * of the list.
     */
    private void recyclerview_scroller(){

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Saved even on upward scrolls, so runAdapter restores the latest position.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                //When Network is connected only execute lines below
                if (Utils.isNetworkConnectedAvail(getContext())) {

                    //Check to see if you're still scrolling down
                    if (dy > 0){
                        // visibleCount counts the rows currently laid out, not the total.
                        visibleCount = layoutManager.getChildCount();
                        itemCount = layoutManager.getItemCount();
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // With 10 items, first visible position 6 and 4 rows on screen, 6 + 4
                            // = 10 >= 10, so the next page is requested.
                            if ((visibleCount + firstVisiblePosition) >= itemCount) {
                                // Cleared before the request, so later scroll events during the
                                // request do not send duplicates.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);

                                get_complain(loading);

                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds a fresh adapter over the whole complaints list each time, animates it in, then
     * restores the saved scroll position. The restore must come after setAdapter, which resets the
     * list.
     */
    private void runAdapter() {
        complain_other_adapter adapter = new complain_other_adapter(getContext(),complaints);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    };


    /**
     * Loads the fall-down layout animation and schedules it for the next layout pass. It reads
     * getAdapter(), so an adapter must already be set.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts are replaced once the fragment's view exists.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //inflating View
        rootView = inflater.inflate(R.layout.complaint_list_other, container, false);

        //Replacing fonts using method
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        //Initializing Variables
        pageIndex = 0;
        addRequestButton = rootView.findViewById(R.id.add_request);
        recyclerView = rootView.findViewById(R.id.rv);
        dashboard =(Dashboard) getActivity();
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = rootView.findViewById(R.id.rl);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // complaints is set at declaration, so it is not null here. Clearing it, together with the
        // pageIndex reset above, makes a recreated view start again at page 0 with no old items.
        if (complaints != null) {
            complaints.clear();
        }

        dashboard =(Dashboard) getActivity();
        dashboard.heading.setText("Complain");

        dashboard.heading.setTextSize(16);


        // Kept in a field so the scroll listener can read child counts and positions from it.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        //Checking network availability
        if (Utils.isNetworkConnectedAvail(getContext())) {

            loader.show();
            // The first request runs with loading still true, so it does not block the scroll
            // listener.
            get_complain(loading);

        } else {
            // Offline, the list stays empty, and the scroll listener also skips requests until the
            // network returns.
            ShowSnackbar("No Internet Connection");
        }

        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the form; after a successful submit the form loads a new list screen,
                // which starts again at page 0.
                dashboard.load_fragment(new complain_other());

            }
        });

        // The listener is added after the first request starts; scrolling before its reply can
        // trigger the next page.
        recyclerview_scroller();
        return rootView;
    }
}
