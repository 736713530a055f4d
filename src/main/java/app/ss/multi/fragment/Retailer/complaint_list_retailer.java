/*
 * Shows the retailer's complaints as a paged list that loads more entries while scrolling down.
 * onCreateView resets the page counter and the list, then fetches page 0 when the network is up.
 * The scroll listener asks for the next page once the last item is visible, guarded by the loading
 * flag so only one request runs at a time. Each reply appends rows to itemList, refreshes the
 * dashboard balances and rebuilds the adapter over the whole list, restoring the saved scroll
 * position.
 */
package app.ss.multi.fragment.Retailer;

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
import app.ss.multi.adapters.Retailer.complain_retailer_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class complaint_list_retailer extends Fragment {
RecyclerView recyclerView;
RelativeLayout loadingLayout;

int firstVisibleItem, visibleItemCount, totalItemCount;
LinearLayoutManager layoutManager;

/**
 * Static, so one counter is shared by every instance of this fragment; it is reset in onCreateView
 * and advanced only after a successful page.
 */
static int pageIndex = 0;
/**
 * True means a new page may be requested; the scroll listener sets it false before fetching, and
 * both response paths set it back to true.
 */
private boolean loading = true;
ImageView upwardButton;
/**
 * Updated on every scroll and restored after each adapter rebuild, so loading a page does not send
 * the list back to the top.
 */
Parcelable listState;
/**
 * Holds every row loaded so far across pages, each row a map of the eight string fields read from
 * the server.
 */
ArrayList<HashMap<String, String>> itemList = new ArrayList<>();
Dashboard dashboard;
View listView;
CustomLoader loader;
SharedPreferences preferences;
String userId, tokenNumber, authKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    listView=inflater.inflate(R.layout.complaint_list_retailer, container, false);
    ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
    pageIndex=0; 
    recyclerView=listView.findViewById(R.id.rv);
    upwardButton=listView.findViewById(R.id.upward);
    loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
     loadingLayout=listView.findViewById(R.id.loadItemsLayout_recyclerView);
    preferences=getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
    userId=preferences.getString("userId", null);
    tokenNumber=preferences.getString("tokenNumber", null);
    authKey=preferences.getString("authoKey", null);

    // Cleared together with the page reset, so rows left from an earlier view of this same
    // instance are not shown twice.
    if(itemList!=null)
    {
     itemList.clear();
    }

    dashboard=(Dashboard)getActivity();
    dashboard.heading.setText("Complain");
    dashboard.heading.setTextSize(16);
    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    // Without a network the first page is not requested; only the snackbar appears.
    Boolean connected=Utils.isNetworkConnectedAvail(getContext());
     if(connected)
    {
    loader.show();
    get_complain(loading);
    }
    else
    {
   	ShowSnackbar("No Internet Connection");	
    }
     upwardButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
        recyclerView.smoothScrollToPosition(0);
         }
     });

    recyclerview_scroller();

    return listView;
        }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup)this.getView());      
    }

   /**
    * Posts userId, tokenNumber and the current page as "index" inside a "Multi" object, for
    * example index "2" after two successful pages, and appends the returned rows on success.
    */
   private void get_complain(final boolean click) {
    String index=Integer.toString(pageIndex);
    JSONObject jsonObject=new JSONObject();
    JSONObject jsonObject1=new JSONObject();
    try {
     jsonObject1.put("userId",userId);
    jsonObject1.put("index", ""+index);
    jsonObject1.put("tokenNumber",tokenNumber);
    jsonObject.put("Multi",jsonObject1);
       } catch (JSONException e) {
       e.printStackTrace();
      }
    AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.Complains))
    .addJSONObjectBody(jsonObject) // posting json
    .addHeaders("Authentication",authKey)
    .setTag("test")
    .setPriority(Priority.MEDIUM)
    .build()
    .getAsJSONObject(new JSONObjectRequestListener() {
     @Override
     public void onResponse(JSONObject response) {
     loader.cancel();
     // The bottom loading footer shown by the scroll listener is hidden together with the
     // full-screen loader.
     loadingLayout.setVisibility(View.INVISIBLE);
  
    if(response.has("Multi")==true){
    try {

    JSONObject jsonObject=new JSONObject(response.toString());
    JSONObject mainObject=jsonObject.getJSONObject("Multi");
    String status=mainObject.getString("response");
    if (status.equals("Success")) {

           JSONArray innerArray=mainObject.getJSONArray("data");
            String currentBalance=mainObject.getString("currentBalance").toString();
            String utilityBalance=mainObject.getString("utilityBalance").toString();
            preferences.edit().putString("currentBalance",currentBalance).putString("utilityBalance",utilityBalance).commit();
            dashboard.balance.setText(String.format("%.2f",Float.parseFloat(mainObject.getString("currentBalance").toString())));
            dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(mainObject.getString("utilityBalance").toString())));              
              // Each array element becomes one map; a missing key throws JSONException, which
              // drops the rest of this page and leaves pageIndex unchanged.
              for(int x=0; x<innerArray.length(); x++) 
              {
              JSONObject innerObject=innerArray.getJSONObject(x);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("complainId", innerObject.getString("complainId"));
                    map.put("rechargeId", innerObject.getString("rechargeId"));
                    map.put("solveBy", innerObject.getString("solveBy"));
                    map.put("complain", innerObject.getString("complain"));
                    map.put("status", innerObject.getString("status"));
                    map.put("adminRemark", innerObject.getString("adminRemark"));
                    map.put("addDate", innerObject.getString("addDate"));
                    map.put("solveDate", innerObject.getString("solveDate"));
                    itemList.add(map);
              }
              // With no rows at all the adapter is never set and the list stays blank.
              if(itemList.size()>0)
              {
              runAdapter();
              }
              // Advanced only on "Success", so after a "Fail" or a parse error the next request
              // asks for the same index; after pages 0 and 1 load it holds 2.
              pageIndex=pageIndex+1;
             
    }
    else if(status.equals("Fail"))
    {                 
     String Msg= mainObject.getString("Message");  
           try { 
              ShowSnackbar(Msg);
                  } catch(Exception e) {}
    }
    }catch(JSONException l){} 
    }
    // Reset after every reply, including ones without "Multi", so a later scroll can trigger the
    // next request.
    loading = true;
    }
     
     @Override
     public void onError(ANError error) {
     loader.cancel();
     loadingLayout.setVisibility(View.INVISIBLE);
     // allow the next scroll to retry loading this page
     loading = true;
     }
    });
    }


    private void recyclerview_scroller()
   {
    // Toggles the scroll-to-top button and, on downward scrolls with a network, fetches the next
    // page when the end of the list is reached.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {

            // The button appears once the first item has scrolled out of view and hides again at
            // the top.
            if (layoutManager.findFirstVisibleItemPosition()>0) {
                upwardButton.setVisibility(View.VISIBLE);
            } else if (layoutManager.findFirstVisibleItemPosition() == 0) {               
                upwardButton.setVisibility(View.GONE);
            }
            listState = view.getLayoutManager().onSaveInstanceState();
            Boolean connected=Utils.isNetworkConnectedAvail(getContext());
        if(connected) {
          // Only downward scrolls (dy greater than 0) can request more rows.
          if(dy>0)
          {
              visibleItemCount=layoutManager.getChildCount();
              totalItemCount=layoutManager.getItemCount();
              firstVisibleItem=layoutManager.findFirstVisibleItemPosition();
              if(loading) {
              // With 20 rows, 6 visible and the first visible at position 14, 6 + 14 >= 20
              // triggers a fetch.
              if((visibleItemCount+firstVisibleItem)>=totalItemCount) {
              // Cleared before the request so further scroll events cannot start a second request
              // while this one is in flight.
              loading=false;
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
     * A new adapter is created over the whole itemList on each page, then the saved layout state
     * is reapplied to keep the current scroll position.
     */
    private void runAdapter()
    {
    complain_retailer_adapter adapter ;
    adapter=new complain_retailer_adapter(getContext(), itemList);
    recyclerView.setAdapter(adapter);
    runLayoutAnimation(recyclerView);
    recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }

      /**
       * Replays the fall-down layout animation on the current rows; notifyDataSetChanged forces
       * the relayout that runs it.
       */
      private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();   
       final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
        }

    
     private void ShowSnackbar(String alert)
    {
    // Anchored to the dashboard's cl view, and built like the complaint screen's snackbar with the
    // default text hidden and a custom white, centred label.
    Snackbar snackbar = Snackbar.make(dashboard.cl,"", Snackbar.LENGTH_LONG);
    Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
    TextView textView = snackbarView.findViewById(app.ss.multi.R.id.snackbar_text);
    textView.setVisibility(View.INVISIBLE);
   LayoutInflater mInflater = LayoutInflater.from(getContext());
    View snackView = mInflater.inflate(app.ss.multi.R.layout.snackbar_custom, null);
    ImageView imageView = snackView.findViewById(app.ss.multi.R.id.image);
    TextView textViewTop = snackView.findViewById(app.ss.multi.R.id.tv);
    textViewTop.setText(alert);
    textViewTop.setGravity(Gravity.CENTER);
    textViewTop.setTextColor(Color.WHITE);
    snackbarView.setPadding(10, 0,0,0);
    snackbarView.addView(snackView, 0);
    snackbar.show();
    }

 
}
