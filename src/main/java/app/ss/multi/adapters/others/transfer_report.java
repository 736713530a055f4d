/*
 * Lists balance transfers in a RecyclerView: each map in the given list binds into a four-view
 * row, taking companyName, mobileNumber, transferAmount and addDate.
 */
package app.ss.multi.adapters.others;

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
 * Rows of the transfer report, one per balance transfer.
 */
public class transfer_report extends RecyclerView.Adapter<transfer_report.ViewHolder> {

    Context context;
    /**
     * The caller's list is stored directly and read on every count and bind.
     */
    ArrayList<HashMap<String, String>> list;

    public transfer_report(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_transfer_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Values go straight from the map to the views; a missing key gives null and leaves the
        // view empty, and nothing is formatted.
        HashMap<String, String> item = list.get(position);
        holder.company.setText(item.get("companyName"));
        holder.mobile.setText(item.get("mobileNumber"));
        holder.amount.setText(item.get("transferAmount"));
        holder.date.setText(item.get("addDate"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once in the holder's constructor and reused each time the holder is recycled.
         */
        TextView company, mobile, amount, date;

        public ViewHolder(View itemView) {
            super(itemView);
            company = itemView.findViewById(R.id.tv_company);
            mobile = itemView.findViewById(R.id.tv_mobile);
            amount = itemView.findViewById(R.id.tv_amount);
            date = itemView.findViewById(R.id.tv_date);
        }
    }
}
