/*
 * Shows one row per balance transfer from a list of maps, reading the keys companyName,
 * transferAmount and addDate. Nothing in the binding separates incoming transfers from outgoing
 * ones, so the two reports differ only in the list each one passes.
 */
package app.ss.multi.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ss.multi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the received and the transfer balance reports.
 */
public class bRcvd_adapter extends RecyclerView.Adapter<bRcvd_adapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public bRcvd_adapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_brcvd_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the list directly. The amount string is shown exactly as stored,
        // without formatting.
        HashMap<String, String> item = list.get(position);
        holder.company.setText(item.get("companyName"));
        holder.amount.setText(item.get("transferAmount"));
        holder.date.setText(item.get("addDate"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView company, amount, date;

        /**
         * The three lookups are done once per inflated row and then reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            company = itemView.findViewById(R.id.tv_company);
            amount = itemView.findViewById(R.id.tv_amount);
            date = itemView.findViewById(R.id.tv_date);
        }
    }
}
