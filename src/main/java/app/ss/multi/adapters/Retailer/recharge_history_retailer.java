/*
 * Binds recharge records to report rows and decides for each row whether a complaint can be
 * raised. onBindViewHolder copies nine string fields into TextViews, then branches on
 * complainRecord to set the complaint line and button. The button's listener builds a
 * complain_retailer fragment whose arguments hold the row's rechargeId and passes it to the host's
 * load_fragment. The adapter must therefore be created with a Dashboard as its context, or the
 * cast in the listener throws.
 */
package app.ss.multi.adapters.Retailer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ss.multi.Activity.Dashboard;
import app.ss.multi.R;
import app.ss.multi.fragment.Retailer.complain_retailer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the retailer recharge report. complainRecord "0" means no complaint has been raised for
 * the recharge yet; such a row offers a complaint button that opens complain_retailer with the
 * row's rechargeId. Utility rows carry no complainRecord and show no complaint line.
 */
public class recharge_history_retailer extends RecyclerView.Adapter<recharge_history_retailer.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public recharge_history_retailer(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_recharge_history_retailer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener created below can capture this row's map.
        final HashMap<String, String> item = list.get(position);
        holder.operatorName.setText(item.get("operatorName"));
        holder.mobileNumber.setText(item.get("mobileNumber"));
        holder.rechargeAmount.setText(item.get("rechargeAmount"));
        holder.status.setText(item.get("status"));
        holder.addDate.setText(item.get("addDate"));
        holder.rechargeId.setText(item.get("rechargeId"));
        holder.userRcId.setText(item.get("userRcId"));
        holder.operatorNumber.setText(item.get("operatorNumber"));
        holder.operatorId.setText(item.get("operatorId"));

        // The null test has to come first, because calling equals on a missing value would throw a
        // NullPointerException.
        String complainRecord = item.get("complainRecord");
        if (complainRecord == null) {
            // Example: a utility row has no complainRecord key, so both the status line and the
            // button are hidden.
            holder.complainRecordLine.setVisibility(View.GONE);
            holder.complainAction.setVisibility(View.GONE);
        } else if (complainRecord.equals("0")) {
            // Each branch sets the visibility of both views explicitly. Rows are recycled, so a
            // row that showed a button for an earlier record would otherwise keep showing it.
            holder.complainRecordLine.setVisibility(View.VISIBLE);
            holder.complainRecord.setText("Not raised");
            holder.complainAction.setVisibility(View.VISIBLE);
        } else {
            // Any value other than "0", for example "1", counts as raised.
            holder.complainRecordLine.setVisibility(View.VISIBLE);
            holder.complainRecord.setText("Raised");
            holder.complainAction.setVisibility(View.GONE);
        }

        // A new listener replaces the previous record's listener on every bind, so a tap always
        // sends the rechargeId of the record currently shown. The listener is attached even when
        // the button is GONE, but a GONE view receives no taps.
        holder.complainAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The id goes under the argument key recharge_id, which differs from the map key
                // rechargeId.
                bundle.putString("recharge_id", item.get("rechargeId"));
                Fragment fragment = new complain_retailer();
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
        TextView operatorName, mobileNumber, rechargeAmount, status, addDate, rechargeId, userRcId,
                operatorNumber, operatorId, complainRecord;
        /**
         * The whole line is hidden rather than only its text, so no empty complaint entry is left
         * on a row without a complaint status.
         */
        LinearLayout complainRecordLine;
        Button complainAction;

        public ViewHolder(View itemView) {
            super(itemView);
            operatorName = itemView.findViewById(R.id.tv_operator_name);
            mobileNumber = itemView.findViewById(R.id.tv_mobile_number);
            rechargeAmount = itemView.findViewById(R.id.tv_recharge_amount);
            status = itemView.findViewById(R.id.tv_status);
            addDate = itemView.findViewById(R.id.tv_add_date);
            rechargeId = itemView.findViewById(R.id.tv_recharge_id);
            userRcId = itemView.findViewById(R.id.tv_user_rc_id);
            operatorNumber = itemView.findViewById(R.id.tv_operator_number);
            operatorId = itemView.findViewById(R.id.tv_operator_id);
            complainRecord = itemView.findViewById(R.id.tv_complain_record);
            complainRecordLine = itemView.findViewById(R.id.complain_record_line);
            complainAction = itemView.findViewById(R.id.complain_action);
        }
    }
}
