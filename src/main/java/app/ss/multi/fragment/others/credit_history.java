/*
 * Shows a paged list of credit and debit entries fetched from a server, optionally filtered by a
 * mobile number typed into a search box. onCreateView reads the user id, token and auth key from
 * shared preferences, wires the search box and icon, and requests page 0. get_lists posts the page
 * index and number as JSON, appends each returned entry to items as a string map, updates the
 * dashboard balances and rebuilds the adapter. A scroll listener asks for the next page when the
 * last row comes into view, using the loading flag to hold back further scroll requests until a
 * response or error arrives.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.Classes.CustomLoader;
import app.ss.multi.Classes.ReplaceFont;
import app.ss.multi.R;
import app.ss.multi.Utils.Utils;
import app.ss.multi.adapters.others.credit_history_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class credit_history extends Fragment {
    /**
     * Set from shared preferences in onCreateView and read by get_lists for the request body and
     * the Authentication header; being static, they are shared by every instance of this fragment.
     */
    public static String userId, token, auth_key;
    /**
     * Index of the next page to request. It is reset to 0 on view creation and on each new search,
     * and incremented only after a Success response; after pages 0 and 1 succeed it holds 2.
     */
    static int pageNumber;
    public static List<String> list = new ArrayList<>();
    public static Dashboard dashboard;
    View rootView;
    CustomLoader loader;
    ImageView searchIcon, backgroundImage;
    Boolean searchStarted;
    AutoCompleteTextView searchView;
    SharedPreferences preferences;
    RecyclerView recyclerView;
    /**
     * Saved on every scroll and restored in runAdapter, so swapping in a new adapter keeps the
     * list at its current position.
     */
    Parcelable scrollState;
    RelativeLayout loadingLayout;
    int firstVisiblePosition, visibleCount, totalCount;
    LinearLayoutManager layoutManager;
    /**
     * True means a scroll may start a page request. The scroll listener sets it false just before
     * requesting, and onResponse or onError sets it back to true.
     */
    private boolean loading = true;
    /**
     * Rows gathered across all fetched pages. They are cleared on view creation and on each new
     * search, so a search starts from an empty list.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Sent as the filter in every request. It starts as "0" for the initial load and is replaced
     * by the text of the search box when a search passes validation.
     */
    String mobileNumber = "0";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the rootView built in onCreateView, which has already run, so fonts are
        // applied to the whole inflated tree.
        ViewGroup contentView = (ViewGroup) getView();
        ReplaceFont.replaceFonts(contentView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.credit_history, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // pageNumber is static and outlives earlier views, so a recreated view must start again
        // from the first page.
        pageNumber = 0;
        recyclerView = rootView.findViewById(R.id.rv);
        backgroundImage = rootView.findViewById(R.id.img_bg);

        // for search
        searchView = rootView.findViewById(R.id.searchview);
        searchIcon = rootView.findViewById(R.id.search_icon);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        // items belongs to the fragment instance and outlives a destroyed view, so it is emptied
        // to avoid showing the same rows twice.
        if (items != null) items.clear();
        // The host activity must be a Dashboard, whose heading, balance fields and cl layout are
        // used throughout; any other host fails this cast.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Credit History");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each of these is null if the key was never stored, and is then sent as-is in the
        // request.
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The paging listener is attached before the first request, so scrolling through page 0
        // can already trigger page 1.
        recyclerview_scroller();
        // adding key listener into searchview
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Only the keyboard search action is handled; returning false lets the editor run
                // its default handling for every action.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(getActivity());
                    mobileNumber = searchView.getText().toString();
                    // An empty entry gets one message and a short entry gets another. For example,
                    // "98765" has length 5 and is rejected, while any text of 10 or more
                    // characters is accepted.
                    if (mobileNumber.length() == 0) {
                        try {
                            ShowSnackbar("Please enter mobile number.");
                        } catch (Exception e) {
                            // ignored
                        }
                    } else {
                        if (mobileNumber.length() < 10) {
                            try {
                                ShowSnackbar(" Please enter a valid mobile number.");
                            } catch (Exception e) {
                                // ignored
                            }
                        } else {
                            if (Utils.isNetworkConnectedAvail(getContext())) {
                                searchStarted = true;
                                loader.show();
                                // Old rows are cleared and the adapter is notified before the
                                // request, so earlier results vanish at once. pageNumber returns
                                // to 0 so the search fetches its first page.
                                if (items != null) items.clear();
                                if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                                pageNumber = 0;
                                get_lists(loading);
                            } else
                                ShowSnackbar("No Internet Connection");
                        }
                    }

                }
                return false;
            }
        });
        // Runs the same validation and request steps as the keyboard search path above; a change
        // to one path must also be made to the other.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = searchView.getText().toString();
                if (mobileNumber.length() == 0) {
                    try {
                        ShowSnackbar("Please enter mobile number.");
                    } catch (Exception e) {
                        // ignored
                    }
                } else {
                    if (mobileNumber.length() < 10) {
                        try {
                            ShowSnackbar(" Please enter a valid mobile number.");
                        } catch (Exception e) {
                            // ignored
                        }
                    } else {
                        if (Utils.isNetworkConnectedAvail(getContext())) {
                            searchStarted = true;
                            loader.show();
                            if (items != null) items.clear();
                            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                            pageNumber = 0;
                            get_lists(loading);
                        } else
                            ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });
        // The initial load uses the starting mobileNumber value, before any search has been made.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_lists(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }
        return rootView;
    }

    /**
     * Builds a long snackbar anchored on the dashboard's cl view. It hides the default text and
     * puts the custom layout at child index 0, so the message appears only in the custom view.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE keeps the default text's space in the snackbar layout.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(text);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarView.setPadding(10, 0, 0, 0);
        snackbarView.addView(snackView, 0);
        snackbar.show();
    }

    //this function let get more items from server
    private void get_lists(final boolean loadingMore) {
        String PageIndex = Integer.toString(pageNumber);
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("index", PageIndex);
            json.put("mobileNumber", mobileNumber);
            json.put("tokenNumber", token);
            // The request body has the shape {"Multi": {userId, index, mobileNumber,
            // tokenNumber}}, with the page index sent as a string.
            jsonObject.put("Multi", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the http and server resources joined directly, followed by "/" folder "/" and
        // the credit-history endpoint name.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.CreditHistory))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both the full-screen loader and the bottom paging spinner are hidden
                        // before parsing, so they close even if the response cannot be read.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res = jsonObject.getString("response");
                                // Only "Success" and "Fail" are acted on. Any other value, or a
                                // response without "Multi", leaves the list and pageNumber
                                // unchanged.
                                if (res.equals("Success")) {
                                    backgroundImage.setVisibility(View.GONE);
                                    // commit writes the balances synchronously, so other screens
                                    // reading these keys see the new values.
                                    preferences.edit()
                                            .putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance").toString())
                                            .commit();
                                    // Balances are shown with two decimals; a currentBalance of
                                    // "1234.5" displays as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Each entry must carry all seven keys. A missing key throws
                                    // JSONException, which skips the remaining entries, the
                                    // adapter refresh and the page increment.
                                    for (int i = 0; i < (jsonArray.length()); i++) {
                                        JSONObject jObj = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("amount", jObj.getString("amount"));
                                        map.put("currentDue", jObj.getString("currentDue"));
                                        map.put("crDr", jObj.getString("crDr"));
                                        map.put("addDate", jObj.getString("addDate"));
                                        map.put("companyName", jObj.getString("companyName"));
                                        map.put("mobileNumber", jObj.getString("mobileNumber"));
                                        map.put("debitBy", jObj.getString("debitBy"));
                                        items.add(map);
                                    }
                                    // A new adapter is built over the whole accumulated list for
                                    // every page. When the list is still empty, no adapter is set.
                                    if (items.size() > 0) runAdapter();
                                    // The page advances even when data is empty, so the next
                                    // scroll asks for the following index.
                                    pageNumber++;
                                } else if (res.equals("Fail")) {
                                    String msg = jsonObject.getString("Message");
                                    // The empty-state image is shown only when the first page
                                    // fails. A failure on a later page keeps the rows already
                                    // shown.
                                    if (pageNumber == 0) backgroundImage.setVisibility(View.VISIBLE);
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                        // ignored
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // ignored
                        }
                        // Scroll paging is re-enabled after any response, including ones that
                        // failed to parse.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        try {
                            ShowSnackbar(error.toString());
                            loader.cancel();
                            loadingLayout.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            // ignored
                        }
                        // Re-enables scroll paging, so a later scroll asks for the page again.
                        loading = true;
                    }
                });
    }

    //this function does pagination if user scrolls on recyclerview
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                // store the last scroll position
                scrollState = recyclerview.getLayoutManager().onSaveInstanceState();
                // Paging is checked only on downward scrolls while a network is available.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Fires when the last row is in view. For example, with 5 visible rows,
                        // the first at position 15 and 20 in total, 5 + 15 >= 20 starts a request.
                        if (visibleCount + firstVisiblePosition >= totalCount) {
                            // Cleared before the request so further scroll events during the call
                            // do not start duplicate requests for the same page.
                            loading = false;
                            loadingLayout.setVisibility(View.VISIBLE);
                            // The spinner shown just above is hidden again in onResponse or
                            // onError.
                            get_lists(loading);
                        }
                    }
                }
            }
        });
    }

    private void runAdapter() {
        // The adapter receives the same items list that later pages keep appending to.
        credit_history_adapter adapter = new credit_history_adapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        // The saved scroll state is restored after the new adapter is set; otherwise the list
        // would jump back to its top on every page.
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        // The data is refreshed before scheduling, so the fall-down animation plays on the newly
        // bound rows.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
