/*
 * Shows one row per operator from a list of maps, reading operatorName, commissionPercentage and
 * amountType. The ViewHolder caches three TextViews once per inflated row, and onBindViewHolder
 * writes that position's strings into them. getItemCount follows the list size.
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
 * Rows of the margin rate list: the commission of each operator.
 */
public class margin_rate extends RecyclerView.Adapter<margin_rate.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public margin_rate(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_margin_rate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, String> item = list.get(position);
        holder.operatorName.setText(item.get("operatorName"));
        // The commission value and its amountType are shown side by side as stored, with no
        // calculation applied to them here.
        holder.commissionPercentage.setText(item.get("commissionPercentage"));
        holder.amountType.setText(item.get("amountType"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView operatorName, commissionPercentage, amountType;

        /**
         * Each lookup runs once, when a row is inflated, rather than on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            operatorName = itemView.findViewById(R.id.tv_operator_name);
            commissionPercentage = itemView.findViewById(R.id.tv_commission_percentage);
            amountType = itemView.findViewById(R.id.tv_amount_type);
        }
    }
}
