/*
 * Lists credit history entries in a RecyclerView: each map in the given list becomes one row,
 * whose holder caches seven text views that are filled on bind from keys such as companyName, crDr
 * and currentDue. The crDr value is shown as given, with no parsing or formatting.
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
 * Rows of the credit history, one per credit or debit entry.
 */
public class credit_history_adapter extends RecyclerView.Adapter<credit_history_adapter.ViewHolder> {

    Context context;
    /**
     * Kept as passed in; getItemCount returns its size, so an empty list shows no rows and a null
     * list fails on the first count.
     */
    ArrayList<HashMap<String, String>> list;

    public credit_history_adapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_credit_history_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the map at the position RecyclerView asks for; that position is below the last
        // reported count, so the list must not shrink without the adapter being notified.
        HashMap<String, String> item = list.get(position);
        holder.company.setText(item.get("companyName"));
        holder.mobile.setText(item.get("mobileNumber"));
        holder.amount.setText(item.get("amount"));
        holder.crDr.setText(item.get("crDr"));
        holder.currentDue.setText(item.get("currentDue"));
        holder.debitBy.setText(item.get("debitBy"));
        holder.date.setText(item.get("addDate"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled by findViewById once per holder; each id must exist in
         * row_credit_history_adapter, or the field stays null and binding fails.
         */
        TextView company, mobile, amount, crDr, currentDue, debitBy, date;

        public ViewHolder(View itemView) {
            super(itemView);
            company = itemView.findViewById(R.id.tv_company);
            mobile = itemView.findViewById(R.id.tv_mobile);
            amount = itemView.findViewById(R.id.tv_amount);
            crDr = itemView.findViewById(R.id.tv_cr_dr);
            currentDue = itemView.findViewById(R.id.tv_current_due);
            debitBy = itemView.findViewById(R.id.tv_debit_by);
            date = itemView.findViewById(R.id.tv_date);
        }
    }
}
