/*
 * Shows a list of buses in a RecyclerView filled by bus_list_adapter, with a filter icon that
 * opens a filter dialog closed by tapping it. onCreateView reads the user id, token and auth key
 * from the "Mypreference" shared preferences, sets a vertical linear layout manager and attaches
 * the adapter through runAdapter. ShowSnackbar shows a message in a custom layout placed in a
 * Snackbar on dashboard.cl.
 */
package app.ss.multi.fragment.Retailer;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.adapters.Retailer.bus_list_adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class bus_list extends Fragment {
    View rootView;

    RecyclerView recyclerView;
    Parcelable listState;
    ImageView filterButton;
    Dashboard dashboard;

    private AlertDialog dialog;

    CustomLoader loader;

    SharedPreferences preferences;

    String userId, userToken, authKey;

    LinearLayoutManager layoutManager;

    private boolean loading = true;

    ArrayList<HashMap<String, String>> busItems = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_list, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        recyclerView = rootView.findViewById(R.id.rv);

        filterButton = rootView.findViewById(R.id.filter);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // Reads the keys "userId", "tokenNumber" and "authoKey", and each value is null when its
        // key is absent.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        userToken = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // The layout manager must be set before runAdapter, which reaches it through
        // recyclerView.getLayoutManager() to restore the scroll state.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        runAdapter();

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }

        });

        dialog.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return rootView;
    }


    /**
     * Filter dialog using the filter_dialog layout. Its fields are static and shared by all
     * instances, so rl points to the view of the most recently constructed dialog. onCreateView
     * attaches its dismiss listener right after creating one.
     */
    public static class AlertDialog extends Dialog {

        public static Button cancel, ok;
        public static EditText otp;
        public static TextView heading;
        public static RelativeLayout rl;

        public AlertDialog(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.filter_dialog);

            rl = findViewById(R.id.rl);
        }
    }

    /**
     * Creates a new adapter on each call, then passes listState to the layout manager so the list
     * can return to a saved scroll position.
     */
    private void runAdapter() {
        bus_list_adapter ba = new bus_list_adapter(getContext());
        recyclerView.setAdapter(ba);
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }

    /**
     * Hides the Snackbar's own text and inserts the snackbar_custom view at index 0 of its layout.
     * The message appears centred in white for the long duration.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView iv_snackbar = snackview.findViewById(R.id.image);
        TextView snack = snackview.findViewById(R.id.tv);
        snack.setText(message);
        snack.setGravity(Gravity.CENTER);
        snack.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);
        snackbar.show();
    }
}
