/*
 * Lists the user's bank accounts from two JSON arrays cached in shared preferences, with no
 * network request. onCreateView parses bank_array and acc_array, and for each bank adds one row
 * per account whose bankId matches. runAdapter then shows the rows with the fall-down layout
 * animation. ShowSnackbar uses the same custom Snackbar layout as the other fragments.
 */
package app.ss.multi.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import app.ss.multi.adapters.common.bank_detail_adapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class bank_details extends Fragment {
    View rootView;
    String tokenNumber, authKey;
    /**
     * One map per matched account, holding bankName, ifscCode, bankAddress and accountNumber.
     */
    ArrayList<HashMap<String, String>> bankList = new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    CustomLoader loader;
    RelativeLayout contentLayout,noDataLayout;
    SharedPreferences preferences;
    String userId;

    /**
     * Hides the Snackbar's own text and shows the custom layout with the message centred in white
     * on the dashboard's cl view.
     */
    private void ShowSnackbar(String data) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snack = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSnackbar = snack.findViewById(R.id.snackbar_text);
        textViewSnackbar.setVisibility(View.INVISIBLE);

        View snackView = LayoutInflater.from(getContext())
                .inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(data);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snack.setPadding(10, 0, 0, 0);
        snack.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Makes a new adapter over bankList and starts the layout animation, which needs the adapter
     * set first.
     */
    private void runAdapter() {
        bank_detail_adapter adapter = new bank_detail_adapter(getContext(), bankList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bank_details, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        contentLayout=rootView.findViewById(R.id.rl);
        noDataLayout=rootView.findViewById(R.id.Nodata);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Bank Details");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        try {
            // Both keys default to "[]", so a missing entry gives an empty array and an empty list
            // instead of an error.
            JSONArray bank_array= new JSONArray(preferences.getString("bank_array", "[]"));
            JSONArray acc_array=new JSONArray(preferences.getString("acc_array", "[]"));
            Log.d("kok---","=1="+bank_array);
            Log.d("kok---","=2="+acc_array);
            if(bankList!=null) {
                bankList.clear();
            }
            // Joins banks to accounts by a nested scan of banks times accounts. A bank with two
            // matching accounts gives two rows, ordered by bank and then by account. Accounts with
            // no matching bank and banks with no accounts add nothing.
            for(int i=0;i<bank_array.length();i++){
                String bankId = bank_array.getJSONObject(i).getString("bankId").toString();
                String bankName = bank_array.getJSONObject(i).getString("bankName").toString();
                for(int j=0;j<acc_array.length();j++){
                    HashMap<String, String> map = new HashMap<>();
                    // Matches by exact string equality of the bankId values.
                    if (acc_array.getJSONObject(j).getString("bankId").contentEquals(bankId)){
                        map.put("bankName", bankName);
                        map.put("ifscCode", acc_array.getJSONObject(j).getString("ifscCode"));
                        map.put("bankAddress", acc_array.getJSONObject(j).getString("bankAddress"));
                        map.put("accountNumber", acc_array.getJSONObject(j).getString("accountNumber"));
                        bankList.add(map);
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The layout manager is set before runAdapter so the list can lay out the animated rows.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        runAdapter();



        return rootView;
    }
}
