/*
 * Shows a paged list of transfers in two tabs, default and utility, fetched from the server by
 * page index and appended to one shared row list. onCreateView reads the user's credentials from
 * shared preferences, wires the tab buttons and the scroll listener, and asks for page 0 of the
 * default tab. Each accepted reply appends its rows, stores and shows both balances, rebuilds the
 * adapter and advances pageIndex. The static request_for names the active tab, and each reply is
 * dropped when it no longer matches the tab it was asked for. The loading flag is cleared before a
 * scroll-triggered fetch and set again at the end of a handled reply or on error, so scrolling
 * asks for one page at a time.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.others.transfer_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_transfer_report extends Fragment {
    View rootView;
    SharedPreferences preferences;
    String userId,authKey,tokenNumber;
    /**
     * Scroll position of the list, saved on every scroll and restored by runAdapter so that
     * swapping in a new adapter does not jump back to the top.
     */
    Parcelable layoutState;
    CustomLoader progressLoader;
    Button defaultTabButton,utilityTabButton;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Counts read from the layout manager on each downward scroll to decide whether the last row
     * is on screen.
     */
    int firstVisibleItem,visibleItemCount,totalItemCount;
    /**
     * True when a further page may be requested; the scroll listener clears it before a fetch, and
     * each handled reply or error sets it again.
     */
    private boolean loading = true;
    /**
     * Page number sent as the index field. It is static, so it is shared by all instances, and it
     * is reset to 0 in onCreateView and on each tab switch. It grows only on a Success reply, so
     * after a Fail or an error the same page is asked for again.
     */
    static int pageIndex;
    Dashboard dashboard;
    /**
     * Active tab, either default or utility; the scroll listener branches on it, and replies
     * compare against it to drop stale ones.
     */
    public static String request_for;
    RelativeLayout loadItemsLayout;
    /**
     * All rows loaded so far for the active tab, each a map with transferAmount, companyName,
     * mobileNumber and addDate. Pages are appended to it, and it is cleared only on view creation
     * or a tab switch.
     */
    ArrayList<HashMap<String,String>> transferList=new ArrayList<>();
    ImageView scrollUpButton;

    /**
     * Shows message in a long snackbar anchored to the dashboard's cl view, with the built-in text
     * hidden and the snackbar_custom layout inserted at index 0 instead. dashboard must already be
     * set, and onCreateView sets it before its first call here.
     */
    private void ShowSnackbar(String message)
    {
        Snackbar snack=Snackbar.make(dashboard.cl,"",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout)snack.getView();
        TextView tv = layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom,null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView txt=snackView.findViewById(R.id.tv);
        txt.setText(message);
        txt.setGravity(Gravity.CENTER);
        txt.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackView, 0);
        snack.show();
    }

    /**
     * Posts the default tab's list request for the current pageIndex. The body is Multi wrapping
     * userId, index and tokenNumber, with index as a string, for example "2" for the third page,
     * and the auth key goes in the Authentication header.
     */
    private void get_request(final boolean reload){
        String index= Integer.toString(pageIndex);
        JSONObject jsonObject = new JSONObject();
        JSONObject values = new JSONObject();
        try {
            values.put("userId",userId);
            values.put("index",index);
            values.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi",values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // TransferList.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.TransferList))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that comes after a switch to the utility tab is dropped.
                        if (!request_for.contentEquals("default")) {
                            return;
                        }
                        try {
                            // A reply without a Multi object changes nothing except resetting the
                            // loading flag.
                            if(response.has("Multi")) {
                                JSONObject root=new JSONObject(response.toString());
                                JSONObject resp=root.getJSONObject("Multi");
                                String res =resp.getString("response");
                                // Success carries the page rows plus both balances; a response
                                // value other than Success or Fail is ignored.
                                if (res.equals("Success"))
                                {
                                    JSONArray array=resp.getJSONArray("data");
                                    // Both balances are saved with commit, which writes
                                    // synchronously, so later readers of these preference keys see
                                    // the new values.
                                    preferences.edit().putString("currentBalance",resp.getString("currentBalance").toString()).putString("utilityBalance",resp.getString("utilityBalance").toString()).commit();
                                    // Balances are shown with two decimals, so for example
                                    // "1234.5" becomes "1234.50".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(resp.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(resp.getString("utilityBalance").toString())));
                                    // Rows are appended after the earlier pages. A row missing any
                                    // of the four fields throws JSONException, which skips both
                                    // the adapter rebuild and the pageIndex increment below.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        HashMap<String,String> map = new HashMap<>();
                                        map.put("transferAmount",object.getString("transferAmount"));
                                        map.put("companyName",object.getString("companyName"));
                                        map.put("mobileNumber",object.getString("mobileNumber"));
                                        map.put("addDate",object.getString("addDate"));
                                        transferList.add(map);
                                    }
                                    // The adapter is rebuilt even with no rows, so the loader and
                                    // footer close.
                                    runAdapter();
                                    // Advanced only after the rows are shown, so the next scroll
                                    // asks for the following page.
                                    pageIndex++;
                                }
                                else if(res.equals("Fail"))
                                {
                                    // On Fail the adapter is rebuilt over the existing rows to
                                    // close the loader and footer, then the server's Message is
                                    // shown; pageIndex stays the same.
                                    runAdapter();
                                    String message =resp.getString("Message");
                                    try
                                    {
                                        // Any exception from the snackbar is swallowed here;
                                        // otherwise it would leave onResponse before loading is
                                        // reset.
                                        ShowSnackbar(message);
                                    }
                                    catch(Exception e)
                                    {

                                    }
                                }
                            }
                        }catch (JSONException e)
                        {

                        }
                        // Reset after every reply that reaches this point, including ones whose
                        // parsing failed, so a later scroll can ask for a page again.
                        loading = true;
                    }
                    @Override
                    public void onError(ANError anError) {
                        // On a request error the loader and footer are closed and loading is
                        // reset; pageIndex is unchanged, so the next scroll retries the same page.
                        progressLoader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    /**
     * Uses the same request body and reply handling as get_request, but against the
     * UtilityTransferList endpoint, and its replies are accepted only while the utility tab is
     * active. Rows go into the same transferList.
     */
    private void get_request_utility(final boolean reload){
        String index= Integer.toString(pageIndex);
        JSONObject jsonObject = new JSONObject();
        JSONObject values = new JSONObject();
        try {
            values.put("userId",userId);
            values.put("index",index);
            values.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi",values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityTransferList))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that comes after a switch to the default tab is dropped.
                        if (!request_for.contentEquals("utility")) {
                            return;
                        }
                        try {
                            if(response.has("Multi")) {
                                JSONObject root=new JSONObject(response.toString());
                                JSONObject resp=root.getJSONObject("Multi");
                                String res =resp.getString("response");
                                if (res.equals("Success"))
                                {
                                    JSONArray array=resp.getJSONArray("data");
                                    preferences.edit().putString("currentBalance",resp.getString("currentBalance").toString()).putString("utilityBalance",resp.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(resp.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(resp.getString("utilityBalance").toString())));
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        HashMap<String,String> map = new HashMap<>();
                                        map.put("transferAmount",object.getString("transferAmount"));
                                        map.put("companyName",object.getString("companyName"));
                                        map.put("mobileNumber",object.getString("mobileNumber"));
                                        map.put("addDate",object.getString("addDate"));
                                        transferList.add(map);
                                    }
                                    runAdapter();
                                    pageIndex++;
                                }
                                else if(res.equals("Fail"))
                                {
                                    // As in the default tab, rebuilding over the existing rows
                                    // closes the loader and footer before the server's message is
                                    // shown.
                                    runAdapter();
                                    String message =resp.getString("Message");
                                    try
                                    {
                                        ShowSnackbar(message);
                                    }
                                    catch(Exception e)
                                    {

                                    }

                                }
                            }
                        }catch (JSONException e)
                        {

                        }
                        loading = true;
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Same error handling as the default tab: the loader and footer close, and
                        // loading is reset for a retry of the same page.
                        progressLoader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    /**
     * Registers the single scroll listener. It toggles the scroll-up button, records the scroll
     * position, and asks for the next page of the active tab once the end of the list is reached.
     */
    private void recyclerview_scroller()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The up button shows once the first row has scrolled off and hides again at the
                // top.
                if(layoutManager.findFirstVisibleItemPosition() > 0){
                    scrollUpButton.setVisibility(View.VISIBLE);
                }else if(layoutManager.findFirstVisibleItemPosition() == 0){
                    scrollUpButton.setVisibility(View.GONE);
                }
                // Saved on every scroll so that runAdapter can put the list back where the user
                // was.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                if(Utils.isNetworkConnectedAvail(getContext())==true) {
                    // Only downward scrolls, and only with a network reported, can trigger paging.
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // Fires when the last row is on screen: with 5 rows visible starting at
                        // position 15 of 20, 5 + 15 >= 20 fetches the next page. loading must be
                        // true, so a fetch still in flight blocks another.
                        if (loading && (visibleItemCount + firstVisibleItem >= totalItemCount)) {
                            loading = false;
                            // The footer stays visible until runAdapter or onError hides it.
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            if(request_for.contentEquals("default"))
                            {
                                get_request(loading);
                            }
                            else if(request_for.contentEquals("utility"))
                            {
                                get_request_utility(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Swaps in a new adapter over the whole transferList instead of notifying the old one. It then
     * animates the rows, closes the loader and footer, and restores the saved scroll position so
     * that an appended page does not reset the list to the top.
     */
    private void runAdapter()
    {
        transfer_report adapter =new transfer_report(getContext(),transferList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        progressLoader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        // Runs after setAdapter, so the restored position applies to the new adapter's rows.
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }
    /**
     * Applies the fall-down layout animation and schedules it, so the rows animate each time the
     * list is rebuilt. notifyDataSetChanged needs an adapter already set, and runAdapter sets it
     * first.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView)
    {
        final Context context =recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts are replaced across the fragment's view tree here, because getView returns the
        // tree only after onCreateView has returned it.
        ViewGroup vg=(ViewGroup) getView();
        ReplaceFont.replaceFonts(vg);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.transfer_request_other,container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // These statics outlive the fragment, so each new view starts on page 0 of the default
        // tab.
        pageIndex=0;
        request_for="default";
        recyclerView=rootView.findViewById(R.id.rv);
        defaultTabButton=rootView.findViewById(R.id.defaulttab);
        utilityTabButton=rootView.findViewById(R.id.utility);
        scrollUpButton=rootView.findViewById(R.id.upward);
        progressLoader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout=rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Read once per view creation and reused by every request; a missing key gives null.
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);
        // The list is a field of the fragment instance and survives when its view is recreated, so
        // it is emptied here to avoid showing old rows twice.
        if (transferList!=null)
        {
            transferList.clear();       // clear list
        }
        // The host must be a Dashboard; its heading, balance views and cl are used throughout this
        // class.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Transfer Report");
        dashboard.heading.setTextSize(16);
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The first page is fetched only when a network is reported; otherwise the list stays
        // empty and the snackbar explains why.
        if(Utils.isNetworkConnectedAvail(getContext())==true) {
            progressLoader.show();
            get_request(loading);
        }
        else
        {
            ShowSnackbar("No Internet Connection");
        }

        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request_for is switched first, so any reply still in flight for the utility tab
                // is dropped when it arrives.
                request_for="default";
                pageIndex=0;
                if (transferList!=null)
                {
                    transferList.clear();       // clear list
                }
                // Rebuilding over the cleared list empties the screen at once, before the new page
                // arrives.
                runAdapter();
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

                if(Utils.isNetworkConnectedAvail(getContext())==true) {
                    progressLoader.show();
                    get_request(loading);
                }
                else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request_for is switched first, so any reply still in flight for the default tab
                // is dropped when it arrives.
                request_for="utility";
                pageIndex=0;
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (transferList!=null)
                {
                    transferList.clear();       // clear list
                }
                // Empties the screen at once, then page 0 of the utility list is requested.
                runAdapter();
                if(Utils.isNetworkConnectedAvail(getContext())==true) {
                    progressLoader.show();
                    get_request_utility(loading);
                }
                else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smoothly scrolls back to the first row; the scroll listener then hides this
                // button.
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // The scroll listener is attached last, after the layout manager and the up button it
        // reads are set.
        recyclerview_scroller();

        return rootView;
    }
}
