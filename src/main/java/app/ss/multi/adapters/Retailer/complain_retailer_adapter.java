/*
 * Binds a list of complaint records, each a map of string fields, to RecyclerView rows. The
 * ViewHolder looks up its eight TextViews once per inflated row, and onBindViewHolder copies the
 * values for the given position into them. getItemCount follows the list size. The adapter keeps
 * the caller's list reference rather than a copy, so after changing that list the caller must
 * notify the adapter before the rows change.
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
 * Rows of the retailer's complaint list, one per complaint.
 */
public class complain_retailer_adapter extends RecyclerView.Adapter<complain_retailer_adapter.ViewHolder> {

    Context context;
    /**
     * Held as passed in: row i shows map i, and the list's size is the row count.
     */
    ArrayList<HashMap<String, String>> list;

    public complain_retailer_adapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_complain_retailer_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every field is set on each bind, so a recycled row never keeps text from the complaint
        // it showed before.
        HashMap<String, String> item = list.get(position);
        holder.complainId.setText(item.get("complainId"));
        holder.rechargeId.setText(item.get("rechargeId"));
        holder.addDate.setText(item.get("addDate"));
        holder.status.setText(item.get("status"));
        holder.complain.setText(item.get("complain"));
        holder.adminRemark.setText(item.get("adminRemark"));
        holder.solveBy.setText(item.get("solveBy"));
        holder.solveDate.setText(item.get("solveDate"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView complainId, rechargeId, addDate, status, complain, adminRemark, solveBy, solveDate;

        /**
         * The lookups run only when a row is inflated, not on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            complainId = itemView.findViewById(R.id.tv_complain_id);
            rechargeId = itemView.findViewById(R.id.tv_recharge_id);
            addDate = itemView.findViewById(R.id.tv_add_date);
            status = itemView.findViewById(R.id.tv_status);
            complain = itemView.findViewById(R.id.tv_complain);
            adminRemark = itemView.findViewById(R.id.tv_admin_remark);
            solveBy = itemView.findViewById(R.id.tv_solve_by);
            solveDate = itemView.findViewById(R.id.tv_solve_date);
        }
    }
}
