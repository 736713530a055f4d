/*
 * Binds each plan map's four recharge_* keys to one row of row_browse_plans_adapter and sets a
 * click listener on the row. A click writes into static amount fields on the prepaid and dth
 * fragments, so the matching screen must have set that field before this list is shown. The
 * context is cast to Activity to close the list, so it must be the activity that hosts the list.
 * Offers passes its requestFrom extra as the recharge type.
 */
package app.ss.multi.adapters.Retailer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ss.multi.R;
import app.ss.multi.fragment.Retailer.dth;
import app.ss.multi.fragment.Retailer.prepaid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plan and offer rows. A row click puts its recharge_amount into the amount field of the screen
 * that asked ("prepaid" fills prepaid.amount, any other type dth.amount) and closes the plan or
 * offer screen.
 */
public class browse_plans_adapter extends RecyclerView.Adapter<browse_plans_adapter.MyViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> planList;
    /**
     * rechargeType must not be null, because contentEquals is called on it when a row is clicked.
     */
    String rechargeType;

    public browse_plans_adapter(Context context, ArrayList<HashMap<String, String>> planList, String rechargeType) {
        this.context = context;
        this.planList = planList;
        this.rechargeType = rechargeType;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout planRow;
        TextView category, amount, validity, description;

        public MyViewHolder(View itemView) {
            super(itemView);
            planRow = itemView.findViewById(R.id.plan_row);
            category = itemView.findViewById(R.id.recharge_category);
            amount = itemView.findViewById(R.id.recharge_amount);
            validity = itemView.findViewById(R.id.recharge_validity);
            description = itemView.findViewById(R.id.recharge_description);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_browse_plans_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HashMap<String, String> plan = planList.get(position);
        holder.category.setText(plan.get("recharge_short_description"));
        // The rupee sign is added for display only. For example, "149" is shown as "₹ 149", but
        // the click copies the raw "149".
        holder.amount.setText("\u20B9 " + plan.get("recharge_amount"));
        holder.validity.setText(plan.get("recharge_validity"));
        holder.description.setText(plan.get("recharge_long_description"));
        holder.planRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact text "prepaid" goes to the prepaid field; "dth", null-free
                // unknown values and anything else go to dth.amount.
                if (rechargeType.contentEquals("prepaid")) {
                    prepaid.amount.setText(plan.get("recharge_amount"));
                } else {
                    dth.amount.setText(plan.get("recharge_amount"));
                }
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return planList.size();
    }
}
