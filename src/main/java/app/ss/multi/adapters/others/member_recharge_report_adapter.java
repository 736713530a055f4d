/*
 * Shows recharge report entries in a RecyclerView, one row per map of the given list. The holder
 * caches seven text views; binding copies the map by fixed keys, except for the operator column,
 * which falls back from operatorName to serviceName so that both kinds of entry fill it.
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
 * Rows of the member recharge report, one per recharge.
 */
public class member_recharge_report_adapter extends RecyclerView.Adapter<member_recharge_report_adapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public member_recharge_report_adapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own inflated row; attachToRoot is false because RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_member_recharge_report_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, String> item = list.get(position);
        holder.company.setText(item.get("companyName"));
        holder.mobile.setText(item.get("mobileNumber"));
        // A row that carries serviceName instead of operatorName shows the service.
        String operatorName = item.get("operatorName");
        // Only a missing or null operatorName falls back; an empty string is kept and shown as
        // empty. For a map holding only serviceName "DTH" the view reads DTH, and with neither key
        // it stays empty.
        if (operatorName == null) {
            operatorName = item.get("serviceName");
        }
        holder.operator.setText(operatorName);
        // The amount comes from rechargeAmount as plain text, with no number formatting.
        holder.amount.setText(item.get("rechargeAmount"));
        holder.operatorNumber.setText(item.get("operatorNumber"));
        holder.status.setText(item.get("status"));
        holder.date.setText(item.get("addDate"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding only sets text.
         */
        TextView company, mobile, operator, amount, operatorNumber, status, date;

        public ViewHolder(View itemView) {
            super(itemView);
            company = itemView.findViewById(R.id.tv_company);
            mobile = itemView.findViewById(R.id.tv_mobile);
            operator = itemView.findViewById(R.id.tv_operator);
            amount = itemView.findViewById(R.id.tv_amount);
            operatorNumber = itemView.findViewById(R.id.tv_operator_number);
            status = itemView.findViewById(R.id.tv_status);
            date = itemView.findViewById(R.id.tv_date);
        }
    }
}
