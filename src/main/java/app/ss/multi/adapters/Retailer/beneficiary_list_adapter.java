/*
 * Shows one row per beneficiary map, copying eight keys (name, mobile, account, bank, ifsc,
 * status, last_success_name, last_success_date) into matching TextViews of
 * row_beneficiary_list_adapter. The list is kept by reference and getItemCount reads its current
 * size, so entries the owning screens add appear once the adapter is notified.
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
 * Rows of the remitter's beneficiaries, as remitter_number and add_beneficiary put them in
 * remitter_number.Beneficiary_list. The rows only show the values.
 */
public class beneficiary_list_adapter extends RecyclerView.Adapter<beneficiary_list_adapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public beneficiary_list_adapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_beneficiary_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each key is read separately, and a missing one shows as blank because TextView treats
        // null as empty.
        HashMap<String, String> row = list.get(position);

        holder.name.setText(row.get("name"));
        holder.mobile.setText(row.get("mobile"));
        holder.account.setText(row.get("account"));
        holder.bank.setText(row.get("bank"));
        holder.ifsc.setText(row.get("ifsc"));
        holder.status.setText(row.get("status"));
        holder.lastSuccessName.setText(row.get("last_success_name"));
        holder.lastSuccessDate.setText(row.get("last_success_date"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The holder looks up the eight views once per inflated row, so binding a recycled row does no
     * view search.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, mobile, account, bank, ifsc, status, lastSuccessName, lastSuccessDate;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            mobile = itemView.findViewById(R.id.mobile);
            account = itemView.findViewById(R.id.account);
            bank = itemView.findViewById(R.id.bank);
            ifsc = itemView.findViewById(R.id.ifsc);
            status = itemView.findViewById(R.id.status);
            lastSuccessName = itemView.findViewById(R.id.last_success_name);
            lastSuccessDate = itemView.findViewById(R.id.last_success_date);
        }
    }
}
