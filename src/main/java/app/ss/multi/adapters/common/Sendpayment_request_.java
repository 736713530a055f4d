/*
 * Binds sent payment requests, each a map of string fields, to RecyclerView rows. The ViewHolder
 * finds its eight TextViews once per inflated row, and onBindViewHolder fills them from the map at
 * that position. Three view names do not match their keys: date shows addDate, amount shows
 * requestAmount and bank shows bankName. Anyone renaming keys must check this mapping.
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
 * Rows of the sent payment requests list, one per request.
 */
public class Sendpayment_request_ extends RecyclerView.Adapter<Sendpayment_request_.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public Sendpayment_request_(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_sendpayment_request_, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All eight fields are written on every bind, so a recycled row shows nothing left over
        // from an earlier request.
        HashMap<String, String> item = list.get(position);
        holder.requestId.setText(item.get("requestId"));
        holder.paymentId.setText(item.get("paymentId"));
        // The view names differ from the keys here: addDate goes to date, requestAmount to amount
        // and bankName to bank.
        holder.date.setText(item.get("addDate"));
        holder.amount.setText(item.get("requestAmount"));
        holder.bank.setText(item.get("bankName"));
        holder.userRemark.setText(item.get("userRemark"));
        holder.adminRemark.setText(item.get("adminRemark"));
        holder.status.setText(item.get("status"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView requestId, paymentId, date, amount, bank, userRemark, adminRemark, status;

        /**
         * The lookups run once, when a row is inflated.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            requestId = itemView.findViewById(R.id.tv_request_id);
            paymentId = itemView.findViewById(R.id.tv_payment_id);
            date = itemView.findViewById(R.id.tv_date);
            amount = itemView.findViewById(R.id.tv_amount);
            bank = itemView.findViewById(R.id.tv_bank);
            userRemark = itemView.findViewById(R.id.tv_user_remark);
            adminRemark = itemView.findViewById(R.id.tv_admin_remark);
            status = itemView.findViewById(R.id.tv_status);
        }
    }
}
