/*
 * Shows one row per bank account from a list of maps, reading bankName, accountNumber, ifscCode
 * and bankAddress. The ViewHolder caches the four TextViews once per inflated row, and
 * onBindViewHolder writes that position's strings into them. getItemCount follows the list size.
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
 * Rows of the bank details screen, one per account.
 */
public class bank_detail_adapter extends RecyclerView.Adapter<bank_detail_adapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public bank_detail_adapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_bank_detail_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Values go to the screen exactly as stored. For example, an account number is shown in
        // full, with no masking or formatting applied.
        HashMap<String, String> item = list.get(position);
        holder.bank.setText(item.get("bankName"));
        holder.account.setText(item.get("accountNumber"));
        holder.ifsc.setText(item.get("ifscCode"));
        holder.address.setText(item.get("bankAddress"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView bank, account, ifsc, address;

        /**
         * Each lookup happens once, when a row is inflated, not on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            bank = itemView.findViewById(R.id.tv_bank);
            account = itemView.findViewById(R.id.tv_account);
            ifsc = itemView.findViewById(R.id.tv_ifsc);
            address = itemView.findViewById(R.id.tv_address);
        }
    }
}
