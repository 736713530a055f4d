/*
 * Fills margin-report rows from a list of maps, one per operator, reading the keys operatorName,
 * rechargeAmount and commissionAmount. The ViewHolder finds its three TextViews once per inflated
 * row, and onBindViewHolder writes that position's values into them. Amounts appear exactly as the
 * strings stored in the map, with no number formatting or totals computed here.
 */
package app.ss.multi.adapters.Retailer;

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
 * Rows of the operators margin report: recharge total and commission per operator.
 */
public class operators_comm_ extends RecyclerView.Adapter<operators_comm_.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public operators_comm_(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_operators_comm_, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the list directly, so the list's order is the order of rows on
        // screen.
        HashMap<String, String> item = list.get(position);
        holder.operatorName.setText(item.get("operatorName"));
        holder.rechargeAmount.setText(item.get("rechargeAmount"));
        holder.commissionAmount.setText(item.get("commissionAmount"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView operatorName, rechargeAmount, commissionAmount;

        /**
         * The lookups run once when a row is inflated; binds reuse these references.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            operatorName = itemView.findViewById(R.id.tv_operator_name);
            rechargeAmount = itemView.findViewById(R.id.tv_recharge_amount);
            commissionAmount = itemView.findViewById(R.id.tv_commission_amount);
        }
    }
}
