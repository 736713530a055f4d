/*
 * Shows a server-backed list of members that grows page by page as the user scrolls, and lets the
 * user search it or get suggestions while typing. onCreateView reads the credentials from shared
 * preferences, requests page 0 and wires the search field, the search icon and the scroll
 * listener. get_members appends each page to members, rebuilds the RecyclerView adapter and
 * advances the static pageIndex. search_recharge empties members and fills it with the search
 * results instead. autosuggest refills the parallel list and companyNames lists, and
 * setSuggestions picks an adapter according to filterbyname. The loading flag lets only one
 * scroll-triggered page request run at a time, and once searching is true, scrolling stops
 * fetching pages.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import app.ss.multi.adapters.common.suggestion_adapter;
import app.ss.multi.adapters.common.suggestion_adapter_name;
import app.ss.multi.adapters.others.user_list;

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

public class frag_user_list extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomLoader loader;
    String userId, tokenNumber, authKey;
    SharedPreferences preferences;
    RelativeLayout listLayout, loadingLayout;
    ImageView searchIcon, upwardButton;
    Dashboard dashboard;
    /**
     * Static, so every instance of this class shares it. It is reset to 0 in onCreateView and
     * before each search, sent as "index" in get_members, and incremented after each successful
     * reply.
     */
    static int pageIndex;
    /**
     * True means no scroll-triggered page request is in flight. The scroll listener sets it false
     * before calling get_members, and both callbacks of that request set it back to true.
     */
    private boolean loading = true;
    /**
     * Refreshed on each qualifying scroll event and compared only to detect that the last row is
     * on screen.
     */
    int visibleItemCount, totalItemCount, firstVisiblePosition;
    /**
     * Static and set by the text watcher from the first typed character; setSuggestions reads it
     * to choose between the number-and-name adapter and the name-only adapter.
     */
    public static Boolean filterbyname = false;
    AutoCompleteTextView searchView;
    /**
     * Null until the first search, which is why the scroll check uses Boolean.TRUE.equals. Only
     * the two search entry points assign it, both to true, so paging stays off for this instance
     * after any search.
     */
    Boolean searching;
    String searchText;
    /**
     * Mobile numbers from the latest autosuggest reply, index-aligned with companyNames, e.g.
     * list.get(2) and companyNames.get(2) come from the same result entry.
     */
    public static List<String> list = new ArrayList<>();
    List<String> companyNames = new ArrayList<>();
    /**
     * Rows shown by the user_list adapter, each a map of string fields keyed as in the JSON.
     * get_members appends to it and search_recharge replaces its contents.
     */
    ArrayList<HashMap<String, String>> members = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> pendingMembers = new ArrayList<HashMap<String, String>>();
    /**
     * Layout manager state captured on every scroll and restored in runAdapter, so replacing the
     * adapter after a page load keeps the current scroll position.
     */
    Parcelable layoutState;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because getView only returns the inflated root
        // once onCreateView has returned.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_list, container, false);
        String customFont = "fonts/open-sans.regular.ttf";
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", customFont);

        // Needed because pageIndex is static and may still hold the count reached by an earlier
        // instance.
        pageIndex = 0;
        recyclerView = rootView.findViewById(R.id.rv);
        searchView = rootView.findViewById(R.id.searchview);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        listLayout = rootView.findViewById(R.id.rl);
        searchIcon = rootView.findViewById(R.id.search_icon);
        upwardButton = rootView.findViewById(R.id.upward);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        // Cleared so that a re-created view starts from page 0 with no rows left over from an
        // earlier view of this fragment.
        if (members != null) {
            members.clear();
        }

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Member List");
        dashboard.heading.setTextSize(16);
        // Each value is null when the key is absent. The auth value is read under the key
        // "authoKey" as stored.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The scroll listener is attached before the first fetch, so the first page can be
        // followed by more as soon as the user scrolls.
        recyclerview_scroller();

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Suggestions start at two characters. For example, "98" starts with a digit, so
                // filterbyname becomes false; "ab" makes it true.
                int len = searchView.getText().length();
                String str = searchView.getText().toString();
                if (len >= 2) {
                    char c = str.charAt(0);
                    // A character below '0' or above '9' in char order counts as a non-digit,
                    // which includes letters, spaces and symbols.
                    filterbyname = (c < '0') || (c > '9'); // If starting character is not a number than true
                    autosuggest(str);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Without a connection, no request is made and only a snackbar appears. The list stays
        // empty until a search or a later scroll.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            // At this point loading is still true, so a scroll during this first request can start
            // a second page request.
            get_members(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false lets the field
                // continue its default handling of the key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(getActivity());
                    searchText = searchView.getText().toString();
                    // Accepts 3 to 15 characters inclusive. For example, "ab" or a 16-character
                    // entry shows the snackbar and sends nothing.
                    if (searchText.length() >= 3 && searchText.length() <= 15) {
                        searching = true;
                        loader.show();
                        // Reset so that, as with the first page, the counter starts again from 0
                        // for this new result set.
                        pageIndex = 0;
                        search_recharge(searchText);
                    } else {
                        try {
                            ShowSnackbar("Please enter more than three chracters.");
                        } catch (Exception ex) {
                        }
                    }
                }
                return false;
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                searchText = searchView.getText().toString();
                // Same length rule and steps as the keyboard search action, so both entry points
                // behave the same.
                if (searchText.length() >= 3 && searchText.length() <= 15) {
                    searching = true;
                    loader.show();
                    pageIndex = 0;
                    search_recharge(searchText);
                } else {
                    try {
                        ShowSnackbar("Please enter more than three chracters.");
                    } catch (Exception ex) {
                    }
                }
            }
        });

        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        return rootView;
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The button shows once the first row has scrolled off the top and hides again
                // when row 0 is first visible.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    upwardButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    upwardButton.setVisibility(View.GONE);
                }
                // Saved on every scroll event, including upward ones, so runAdapter restores the
                // latest position.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Only downward scrolls with a network connection, outside a search's results, can
                // trigger the next page.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0 && !Boolean.TRUE.equals(searching)) {
                    // Example: 5 rows on screen, the first visible at position 15, and 20 rows in
                    // total; 5 + 15 >= 20, so the next page is requested.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                            // Cleared before the call so that further scroll events during the
                            // request do not start a duplicate page fetch.
                            loading = false;
                            loadingLayout.setVisibility(View.VISIBLE);
                            get_members(loading);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts {"Multi":{"userId","index","tokenNumber"}} with the stored auth value in an
     * "Authentication" header. The index is the current pageIndex as a string.
     */
    private void get_members(boolean isLoading) {
        String pageNo = Integer.toString(pageIndex);
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("index", pageNo);
            data.put("tokenNumber", tokenNumber);
            obj.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint URL is assembled from string resources: scheme, server, folder and the
        // member-list path, joined by slashes.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.MemberList))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The full-screen loader and the footer spinner are both hidden for any
                        // reply, whatever its content.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonResponse = new JSONObject(response.toString());
                                JSONObject jsonObject = jsonResponse.getJSONObject("Multi");
                                String msg = jsonObject.getString("response");
                                if (msg.equals("Success")) {
                                    // Balances are stored in preferences and shown with two
                                    // decimals, e.g. "1234.5" becomes "1234.50".
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString()).putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    // Rows are appended, so members holds every page fetched so
                                    // far, in arrival order.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject data = dataArray.getJSONObject(i);
                                        HashMap<String, String> values = new HashMap<String, String>();
                                        values.put("memberId", data.getString("memberId"));
                                        values.put("companyName", data.getString("companyName"));
                                        values.put("status", data.getString("status"));
                                        values.put("currentBalance", data.getString("currentBalance"));
                                        values.put("utilityBalance", data.getString("utilityBalance"));
                                        values.put("mobileNumber", data.getString("mobileNumber"));
                                        values.put("addDate", data.getString("addDate"));
                                        members.add(values);
                                    }
                                    // The adapter is rebuilt with the whole list only when rows
                                    // exist, so an empty first page leaves no adapter set.
                                    if (members.size() > 0) {
                                        runAdapter();
                                    }
                                    // Advances even when the page held no rows, so the next scroll
                                    // asks for the following index.
                                    pageIndex++;
                                } else if (msg.equals("Fail")) {
                                    // On "Fail", the server's "Message" text is shown as is.
                                    String msg1 = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(msg1);
                                    } catch (Exception error) {
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        // Re-enables paging after any reply, including "Fail" or one without
                        // "Multi". A missing key ends parsing early, but rows already added stay
                        // in members.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed request also hides both indicators and lets the next scroll try
                        // the same pageIndex again.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    /**
     * Sends the entered text as "mobileNumber" to the search endpoint, in the same request shape
     * as get_members, and replaces the shown rows with the results.
     */
    private void search_recharge(final String mobileNumber) {
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("mobileNumber", mobileNumber);
            data.put("tokenNumber", tokenNumber);
            obj.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.SearchMember))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            // Emptied for any reply, including "Fail", before the reply is
                            // inspected, and the list shown is told so.
                            if (members != null) {
                                members.clear();
                            }
                            // The current adapter is notified at once so it stops referring to the
                            // removed rows before any results arrive.
                            if (recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                            if (response.has("Multi")) {
                                JSONObject jsonResponse = new JSONObject(response.toString());
                                JSONObject jsonObject = jsonResponse.getJSONObject("Multi");
                                String msg = jsonObject.getString("response");
                                if (msg.equals("Success")) {
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString()).putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();
                                    // Here the balances are shown as received with a prefix, not
                                    // reformatted to two decimals as in get_members.
                                    dashboard.balance.setText("\u20B9 " + jsonObject.getString("currentBalance").toString());
                                    dashboard.ubalance.setText("\u20B9 " + jsonObject.getString("utilityBalance").toString());
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    // Search rows carry no "utilityBalance" entry, unlike rows
                                    // from get_members.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject data = dataArray.getJSONObject(i);
                                        HashMap<String, String> values = new HashMap<String, String>();
                                        values.put("memberId", data.getString("memberId"));
                                        values.put("companyName", data.getString("companyName"));
                                        values.put("status", data.getString("status"));
                                        values.put("currentBalance", data.getString("currentBalance"));
                                        values.put("mobileNumber", data.getString("mobileNumber"));
                                        values.put("addDate", data.getString("addDate"));
                                        members.add(values);
                                    }

                                    if (members.size() > 0) {
                                        runAdapter();
                                    }
                                    // Advanced just as in get_members after a successful search
                                    // reply.
                                    pageIndex++;
                                } else if (msg.equals("Fail")) {
                                    String msg1 = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(msg1);
                                    } catch (Exception error) {
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        // Only the loader is dismissed on error. Members stay empty after the
                        // earlier clear only if a reply arrived, so here the previous rows remain.
                        loader.cancel();
                    }
                });
    }

    /**
     * Called on each text change once the field holds two or more characters, so each keystroke
     * past that point sends a "searchKey" request.
     */
    private void autosuggest(final String mobileNumber) {
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("searchKey", mobileNumber);
            data.put("tokenNumber", tokenNumber);
            obj.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AutoSuggest))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                // Both lists start non-empty-capable and non-null, so normally
                                // they are cleared and refilled in place. They are rebuilt only if
                                // both are null.
                                if (list == null && companyNames == null) {
                                    list = new ArrayList<String>();
                                    companyNames = new ArrayList<>();
                                } else {
                                    list.clear();
                                    companyNames.clear();
                                }
                                JSONObject jsonResponse = new JSONObject(response.toString());
                                JSONObject jsonObject = jsonResponse.getJSONObject("Multi");
                                String msg = jsonObject.getString("response");
                                if (msg.equals("Success")) {
                                    // Suggestions come from "result", not "data". Each entry adds
                                    // one number and one name, keeping the two lists the same
                                    // length.
                                    JSONArray dataArray = jsonObject.getJSONArray("result");
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject data = dataArray.getJSONObject(i);
                                        list.add(data.getString("mobileNumber"));
                                        companyNames.add(data.getString("companyName"));
                                    }
                                    try {
                                        // Any exception from building or setting the suggestion
                                        // adapter is caught here, so the current suggestions stay
                                        // as they were.
                                        setSuggestions();
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Only dismisses the loader. The suggestion lists keep their previous
                        // contents.
                        loader.cancel();
                    }
                });
    }

    /**
     * Digit-first input gets an adapter over both the numbers and the names. Other input gets one
     * over the names alone. The choice follows filterbyname as of the last text change.
     */
    private void setSuggestions() {
        suggestion_adapter dataAdapter = null;
        suggestion_adapter_name dataNameAdapter;
        if (!filterbyname) {
            dataAdapter = new suggestion_adapter(getContext(), R.layout.suggestion_item, list, companyNames);
            searchView.setAdapter(dataAdapter);
        } else if (filterbyname) {
            dataNameAdapter = new suggestion_adapter_name(getContext(), R.layout.suggestion_item, companyNames);
            searchView.setAdapter(dataNameAdapter);
        }
    }

    private void runAdapter() {
        // A new adapter over the same members list is created each time, along with the
        // credentials.
        user_list adapter = new user_list(getContext(), members, userId, tokenNumber, authKey);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        // Restoring the saved state after setting the adapter keeps the user near the rows they
        // were viewing instead of jumping to the top.
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        // The fall-down animation is set on the view and, after the data change notice, scheduled
        // for the next layout pass.
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Builds a long snackbar on the dashboard's layout and hides its own text. A custom view
     * holding the message is inserted at index 0 of the snackbar layout. Callers wrap it in try
     * blocks and ignore exceptions.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackbarText = layout.findViewById(R.id.snackbar_text);
        snackbarText.setVisibility(View.INVISIBLE);

        View snackView = LayoutInflater.from(getContext())
                .inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);

        snackbar.show();
    }
}
