/*
 * Fills a RecyclerView with utility account rows from a list of string maps. onCreateViewHolder
 * inflates the row layout into a ViewHolder that looks up its seven text views once, and
 * onBindViewHolder copies the map at the bound position into them by fixed upper-case keys such as
 * DATE_TIME and FINAL_AMOUNT.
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
 * Rows of the utility tab of the ledger report, one per utility account entry.
 */
public class utility_acc_report extends RecyclerView.Adapter<utility_acc_report.ViewHolder> {

    Context context;
    /**
     * The caller's list itself is kept, not a copy, so getItemCount and each bind read whatever it
     * holds at that moment.
     */
    ArrayList<HashMap<String, String>> list;

    public utility_acc_report(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the adding of the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.row_utility_acc_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, String> item = list.get(position);
        // A key missing from the map gives null, which TextView shows as empty text, so a row with
        // fewer keys still binds.
        holder.dateTime.setText(item.get("DATE_TIME"));
        holder.paymentTo.setText(item.get("PAYMENT_TO"));
        holder.mobileNumber.setText(item.get("MOBILE_NUMBER"));
        holder.transferType.setText(item.get("TRANSFERTYPE"));
        holder.debit.setText(item.get("DEBIT"));
        holder.finalAmount.setText(item.get("FINAL_AMOUNT"));
        holder.status.setText(item.get("STATUS"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateTime, paymentTo, mobileNumber, transferType, debit, finalAmount, status;

        public ViewHolder(View itemView) {
            super(itemView);
            dateTime = itemView.findViewById(R.id.tv_date_time);
            paymentTo = itemView.findViewById(R.id.tv_payment_to);
            mobileNumber = itemView.findViewById(R.id.tv_mobile_number);
            transferType = itemView.findViewById(R.id.tv_transfer_type);
            debit = itemView.findViewById(R.id.tv_debit);
            finalAmount = itemView.findViewById(R.id.tv_final_amount);
            status = itemView.findViewById(R.id.tv_status);
        }
    }
}
