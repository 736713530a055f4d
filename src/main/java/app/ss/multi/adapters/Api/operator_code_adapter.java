/*
 * Binds a list of maps to rows of row_operator_code_adapter, where each row shows operatorName,
 * rechargeOperatorCode and serviceName in three TextViews. The adapter keeps the caller's list by
 * reference and getItemCount reads its size each time, so the caller must notify the adapter after
 * changing the list.
 */
package app.ss.multi.adapters.Api;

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
 * Rows of the operator code list: the code to send for each operator.
 */
public class operator_code_adapter extends RecyclerView.Adapter<operator_code_adapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> list;

    public operator_code_adapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot set to false, so the RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_operator_code_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A key missing from the map gives null, which TextView shows as empty text.
        HashMap<String, String> item = list.get(position);
        holder.operatorName.setText(item.get("operatorName"));
        holder.rechargeOperatorCode.setText(item.get("rechargeOperatorCode"));
        holder.serviceName.setText(item.get("serviceName"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView operatorName, rechargeOperatorCode, serviceName;

        public ViewHolder(View itemView) {
            super(itemView);
            operatorName = itemView.findViewById(R.id.tv_operator_name);
            rechargeOperatorCode = itemView.findViewById(R.id.tv_recharge_operator_code);
            serviceName = itemView.findViewById(R.id.tv_service_name);
        }
    }
}
