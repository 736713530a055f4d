/*
 * Lists members in a RecyclerView, one row per map, with seven text views and a revert button per
 * row. Binding fills the texts by fixed keys and sets a fresh click listener that opens
 * revert_balance through Dashboard.load_fragment, passing the row's mobileNumber under the key
 * mob_no. The adapter's context must be the Dashboard activity for that cast to hold.
 */
package app.ss.multi.adapters.others;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.R;
import app.ss.multi.fragment.others.revert_balance;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the member list. A row's button opens revert_balance for that member's mobile number.
 */
public class user_list extends RecyclerView.Adapter<user_list.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;
    String userId, tokenNumber, authKey;

    public user_list(Context context, ArrayList<HashMap<String, String>> list, String userId, String tokenNumber, String authKey) {
        this.context = context;
        this.list = list;
        this.userId = userId;
        this.tokenNumber = tokenNumber;
        this.authKey = authKey;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_user_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the anonymous listener can capture it; the listener reads this map when
        // clicked.
        final HashMap<String, String> item = list.get(position);
        holder.memberId.setText(item.get("memberId"));
        holder.company.setText(item.get("companyName"));
        holder.mobile.setText(item.get("mobileNumber"));
        holder.balance.setText(item.get("currentBalance"));
        // Search results carry no utilityBalance, so the value stays empty for them.
        holder.utilityBalance.setText(item.get("utilityBalance"));
        holder.status.setText(item.get("status"));
        holder.date.setText(item.get("addDate"));
        // Set on every bind because holders are recycled; the new listener replaces the old one,
        // so a click always acts on the member the row currently shows.
        holder.revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A row without mobileNumber puts null under mob_no.
                bundle.putString("mob_no", item.get("mobileNumber"));
                Fragment fragment = new revert_balance();
                fragment.setArguments(bundle);
                ((Dashboard) context).load_fragment(fragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView memberId, company, mobile, balance, utilityBalance, status, date;
        /**
         * Looked up with the text views; it must exist in row_user_list, since binding sets its
         * listener unconditionally.
         */
        Button revert;

        public ViewHolder(View itemView) {
            super(itemView);
            memberId = itemView.findViewById(R.id.tv_member_id);
            company = itemView.findViewById(R.id.tv_company);
            mobile = itemView.findViewById(R.id.tv_mobile);
            balance = itemView.findViewById(R.id.tv_balance);
            utilityBalance = itemView.findViewById(R.id.tv_utility_balance);
            status = itemView.findViewById(R.id.tv_status);
            date = itemView.findViewById(R.id.tv_date);
            revert = itemView.findViewById(R.id.btn_revert);
        }
    }
}
